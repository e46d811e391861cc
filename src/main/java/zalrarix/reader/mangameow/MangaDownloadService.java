/*
 * Works through the download queue one chapter at a time. onCreate builds the DAOs and calls
 * startDownload, which pairs the first queued manga with its first queued chapter, posts an
 * ongoing notification and runs a DownloadChapter task. In the background the task fetches the
 * chapter JSON, stores it as a BookChapterDb row, then saves each page image to a cache folder
 * with up to three tries, updating progress through onCompletePageDownload. On success
 * finishDownload removes the chapter from the queue and onPostExecute calls startDownload again
 * until the queue is empty. A failed or cancelled chapter stays queued and the service stops.
 */
package zalrarix.reader.mangameow;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;

import zalrarix.reader.mangameow.activity.DownloadingActivity;
import zalrarix.reader.mangameow.data.BookChapterDAO;
import zalrarix.reader.mangameow.data.ChaperDownloadingDAO;
import zalrarix.reader.mangameow.data.JSONfunctions;
import zalrarix.reader.mangameow.data.MangaDownloadingDAO;
import zalrarix.reader.mangameow.entry.BookChapterDb;
import zalrarix.reader.mangameow.entry.ChapterDowloadingDb;
import zalrarix.reader.mangameow.entry.ChapterReaderResponse;
import zalrarix.reader.mangameow.entry.DownloadResEntry;
import zalrarix.reader.mangameow.entry.MangaDownloadingDb;
import zalrarix.reader.mangameow.entry.Pager;
import zalrarix.reader.mangameow.event.OnCompleteChapterDownload;
import zalrarix.reader.mangameow.event.OnCompletePageDownload;
import zalrarix.reader.mangameow.util.CommonUtils;
import zalrarix.reader.mangameow.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * This class is used to download chapters the chapters have been queued
 * 
 */
public class MangaDownloadService extends Service implements OnCompleteChapterDownload,
		OnCompletePageDownload {

	// log tag
	private static final String TAG = MangaDownloadService.class.getName();
	// value of connection timeout
	private static final long TIME_OUT_OPEN_CONNECTION = 20000;
	/**
	 * Every notification uses this one id, so each update replaces the previous notification
	 * instead of adding another.
	 */
	private static int NOTIFY_ID = 1;
	private static final String MSG_DOWNLOADING_CHAPTER="Downloading : ";
	private static final String MSG_CANCELLED_CHAPTER="Cancelled : ";
	private static final String MSG_PREPARE_TO_DOWNLOAD_CHAPTER="Prepare to download : ";
	/**
	 * Created on first use by getGsonInstance and shared for parsing the chapter JSON and for
	 * serialising it again before it is stored.
	 */
	private static Gson gson = null;
	
	// builder to send notification
	private NotificationCompat.Builder mBuilder = null;
	/**
	 * mNotifyManager and mBuilder are assigned only in buildNotificationPrepareDownloading; every
	 * other notification method, and the page and finish callbacks, assume that method ran first
	 * for the current chapter.
	 */
	NotificationManager mNotifyManager = null; 
	/**
	 * token of the task downloading chapter which is running in the background 
	 */
	DownloadChapter downloadingTask;
	/**
	 * object to control operations on downloading chapters
	 */
	private ChaperDownloadingDAO chaperDownloadingDAO;

	/**
	 * Reads the manga queue; finishDownload replaces it with a new instance.
	 */
	private MangaDownloadingDAO mangaDownloadingDAO;
	
	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only delegates; work is started in onCreate alone, so further startService calls to a
		// running service begin nothing new.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		chaperDownloadingDAO=new ChaperDownloadingDAO();
		mangaDownloadingDAO=new MangaDownloadingDAO(getApplicationContext());
		// The DAOs must exist before this call, because startDownload reads the queue through
		// them.
		startDownload();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Cancelling here lets the task's onCancelled post the cancelled notification; the task's
		// onPostExecute is then not run, so no next chapter is started.
		destroyDownloadingTask();
		super.onDestroy();
	}
	
	private void destroyDownloadingTask() {
		// downloadingTask is still null when the queue was empty at start, and an already
		// cancelled task is left alone.
		if(downloadingTask!=null && !downloadingTask.isCancelled()) {
			downloadingTask.cancel(true);
			Log.v(TAG, "Stopped downloading task");
		}
	}
	
	/**
	 * Lazy creation: the first call builds the instance and later calls return the same one.
	 */
	public static Gson getGsonInstance() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
	
	/**
	 * This method starts downloading chapters and creating notification in the notification bar 
	 */
	private void startDownload() {
		Log.v(TAG, "startDownload");
		// Runs from onCreate and again from onPostExecute after each finished chapter; a null
		// entry means the queue is empty or could not be read, and either case stops the service.
		DownloadResEntry chapterEntry=getCurrentDownloadingChapterDetail();
		if(chapterEntry!=null) {		
			buildNotificationPrepareDownloading(chapterEntry);
			Log.v(TAG, "downloading chapter id: "+chapterEntry.getChapterId());
			// A new task is needed for each chapter, because an AsyncTask instance can be executed
			// only once.
			downloadingTask=new DownloadChapter(this);
			downloadingTask.execute(chapterEntry);
		}else {
			stopSelf();
		}
	}
	
	private void buildNotificationPrepareDownloading(DownloadResEntry chapter) {
		mNotifyManager =
		        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notifyIntent = new Intent(getApplicationContext(), DownloadingActivity.class);
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing DownloadingActivity forward instead of
		// stacking a new copy when the notification is tapped.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		PendingIntent pendingIntent = PendingIntent.
		        getActivity(getApplicationContext(), -1, notifyIntent,
		        		Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		mBuilder=new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(chapter.getMangaName());
		mBuilder.setContentText(MSG_PREPARE_TO_DOWNLOAD_CHAPTER+chapter.getChapterName());
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentIntent(pendingIntent);
		// An indeterminate bar is shown while the chapter JSON is fetched;
		// buildNotificationStartDownloading switches to a 0 to 100 scale once the page count is
		// known.
		mBuilder.setProgress(0, 0, true);
		// An ongoing notification cannot be swiped away; finishDownload clears the flag.
		mBuilder.setOngoing(true);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
	}
	
	private void buildNotificationStartDownloading(DownloadResEntry chapter) {
		mBuilder.setContentText(MSG_DOWNLOADING_CHAPTER+chapter.getChapterName());
		mBuilder.setProgress(100, 0, false);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
	}
	
	private void buildNotificationDownloadCancelled(DownloadResEntry chapter) {
		mBuilder.setContentText(MSG_CANCELLED_CHAPTER+chapter.getChapterName());
		// A maximum of zero with indeterminate set to false removes the progress bar.
		mBuilder.setProgress(0, 0, false);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
	}
	
	/**
	 * This method gets the chapter has been downloading 
	 * @return DownloadResEntry object contains chapter detail or null if we cannot find the chapter
	 */
	private DownloadResEntry getCurrentDownloadingChapterDetail() {
		DownloadResEntry chapterDetail=null;
		MangaDownloadingDb downloadingMangaDb=getCurrentDownloadingManga();
		if(downloadingMangaDb!=null) {
			try {
				// Any exception from the queue read is logged and leaves chapterDetail null, which
				// makes startDownload stop the service.
				List<ChapterDowloadingDb> listDownloadingChapters=chaperDownloadingDAO.getChapterDownloadingByBookId(downloadingMangaDb.getMangaId());
				if(!listDownloadingChapters.isEmpty()) {
					chapterDetail=new DownloadResEntry();
					// Only the first queued chapter of the first queued manga is taken, in
					// whatever order the DAO returns them.
					ChapterDowloadingDb downloadingChapter=listDownloadingChapters.get(0);
					chapterDetail.setSourceId(downloadingMangaDb.getSourceId());
					chapterDetail.setChapterId(downloadingChapter.getChapterId());
					chapterDetail.setMangaId(downloadingMangaDb.getMangaId());
					chapterDetail.setChapterName(downloadingChapter.getChapterName());			
					chapterDetail.setSubTitle(downloadingChapter.getSubTitle());
					chapterDetail.setMangaName(downloadingMangaDb.getMangaName());	
					chapterDetail.setChapterIndex(downloadingChapter.getChapterIndex());
				}
			}catch (Exception e) {
				Log.e(TAG, "error while getting chapter", e);
			}		
		}
		if (chapterDetail!=null) {
			Log.v(TAG, "chapter name = "+chapterDetail.getChapterName());
		}
		return chapterDetail;
	}
	
	private MangaDownloadingDb getCurrentDownloadingManga() {
		
		MangaDownloadingDb result=null;
		List<MangaDownloadingDb> listDownloadingMangas=mangaDownloadingDAO.getAllMangaDownloading();
		if(!listDownloadingMangas.isEmpty()) {
			// Chapters of other mangas wait until finishDownload deletes this manga's row after
			// its last queued chapter.
			result=listDownloadingMangas.get(0);
		}
		return result;
	}
	
	private String getChapterURL(DownloadResEntry entry) {
		// Example: chapterId 42 gives the source's host name followed by "/chapter42.json".
		return CommonUtils.getHostNameFromSourceId(entry.getSourceId())+"/chapter"+entry.getChapterId()+".json";
	}
	
	private File getPageFile(String folder, String pageUrl) {
		File dir = null;
		// Pages go to the book cache folder on external storage when it is mounted, and otherwise
		// to a folder inside the app's internal cache directory.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = Util.getBookCacheDir(folder);
		} else {
			dir = new File(getCacheDir(), folder);
		}
		
		if(!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = getFileNameFromUrl(pageUrl);
		File file = new File(dir, fileName);
		// The empty file is created in advance; if this fails the error is only logged, and the
		// later FileOutputStream in the retry loop fails and uses up a try.
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "cannot create new File: "+fileName+" Exception: "+e);
				e.printStackTrace();
			}
		}
		Log.v(TAG, "PageFilePath = "+file.getAbsolutePath());
		return file;
	}
	
	private String getCacheChapterFolder(DownloadResEntry entry) {
		return CommonUtils.getChapterFolderPath(entry.getMangaName(), entry.getMangaId(),
				entry.getChapterIndex(), entry.getChapterId());
	}
	
	private String getFileNameFromUrl(String chapterURL) {
		String fileName="";
		if(chapterURL.contains("/")) {
			fileName=chapterURL.substring(chapterURL.lastIndexOf("/") + 1);
		}
		return fileName;
	}
	
	/**
	 * Downloads one chapter per instance. chapter is set in doInBackground and read later by
	 * onPostExecute and onCancelled.
	 */
	private class DownloadChapter extends AsyncTask<DownloadResEntry, Void, ChapterReaderResponse> {
		
		// context data of the application
		Context context;
		
		DownloadResEntry chapter;
		
		/**
		 * Constructor with context of the application
		 * 
		 * @param context data of the application
		 */
		public DownloadChapter(Context context) {
			this.context = context;
		}

		@Override
		protected ChapterReaderResponse doInBackground(DownloadResEntry... params) {
			chapter=params[0];
			String chapterURL=getChapterURL(chapter);
			ChapterReaderResponse chapterReaderResponse=null;		
			try {
				// A null stream or a parse failure leaves the response null, so nothing is saved
				// and onPostExecute posts the cancelled notification and stops the service with
				// the chapter still queued.
				InputStream jsonChapterSource = JSONfunctions.getJSONInputStreamfromURLMethodGet(chapterURL);
				if (jsonChapterSource != null) {
					InputStreamReader jsonStreamReader = new InputStreamReader(jsonChapterSource);
					chapterReaderResponse = getGsonInstance().fromJson(jsonStreamReader, ChapterReaderResponse.class);
					jsonStreamReader.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "Error occurs while downloading chapterURL: " + chapterURL + " - Exception:" + e);
			}
			if (chapterReaderResponse != null) {
				// The chapter row is written with status 0 before any page is fetched;
				// updateDownloadingChapter then marks the queue entry with status 1, and
				// onPostExecute sets the chapter row to 2 after success.
				saveDownloadingChapterToDb(chapterReaderResponse, chapter);
				final List<Pager> listPagers = chapterReaderResponse.chapterPager.page;
				int totalPages = listPagers.size();
				updateDownloadingChapter(totalPages);
				buildNotificationStartDownloading(chapter);
				boolean completed = true;
				for (int i = 0; i < totalPages; i++) {
					// Cancellation is checked before each page; a cancelled chapter ends with
					// completed still true, so isCancelled is tested again after the loop.
					if(isCancelled()) break;
					Pager pager = listPagers.get(i);
					String pagerURL = pager.u;
					File pagerFile = getPageFile(getCacheChapterFolder(chapter), pagerURL);
					
					// try 3 times to download the image if failed
					int retryTime = 3;
					boolean successful = false;
					// Example: two failed tries take retryTime from 3 to 1, and a third try that
					// succeeds writes the file and leaves the loop.
					while(retryTime > 0) {
						try {
							// Set true at the start of each try and reset in the catch blocks, so
							// after the try it reflects only this attempt.
							successful = true;
							URL url = new URL(pagerURL);
							InputStream input = new BufferedInputStream(url.openStream(), 512);
							OutputStream output = new FileOutputStream(pagerFile);

							byte data[] = new byte[8192];
							for(;;) {
								int count = input.read(data, 0, data.length);
								if(count == -1) break;
								output.write(data, 0, count);
							}
							output.flush();
							output.close();
							input.close();
						} catch (MalformedURLException e) {
							Log.e(TAG, "Network error occurs while saving file with URL:" + pagerURL, e);
							successful = false;
							--retryTime;
						} catch (IOException e) {
							Log.e(TAG, "Error occurs while saving file with URL:" + pagerURL, e);
							successful = false;
							--retryTime;
						}						
						if (successful) {
							int pageIndex = pager.n;
							// The percentage uses i before this page is counted: with 10 pages, i
							// = 3 gives 30 and the last page gives 90; finishDownload removes the
							// bar instead of showing 100.
							onCompletePageDownload(chapter.getChapterId(),pageIndex, i*100/totalPages);
							break;
						}
					}
					// After three failures the partial file is deleted and the loop goes on with
					// the remaining pages, but the chapter will not be finished.
					if (!successful) {
						pagerFile.delete();
						completed = false;
					}
				}
				// a chapter that was cancelled or lacks a page stays queued
				if (!completed || isCancelled()) {
					return null;
				}
				// Runs on the background thread before the task returns, so the queue row is gone
				// by the time onPostExecute calls startDownload.
				finishDownload(chapter);
			}
			// A non-null result is what tells onPostExecute that the chapter finished.
			return chapterReaderResponse;
		}

		@Override
		protected void onPostExecute(ChapterReaderResponse result) {
			super.onPostExecute(result);
			Log.v(TAG, "onPostExecute");
			if (result == null) {
				// the chapter stays queued for the next start instead of being tried again at once
				buildNotificationDownloadCancelled(chapter);
				stopSelf();
				return;
			}
			// Status 2 marks the stored chapter as finished; startDownload then finds the next
			// queued chapter, because finishDownload removed this one.
			updateChapterStatus(chapter.getChapterId(), 2);
			startDownload();
		}
		
		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after cancel(true), for example from onDestroy.
			buildNotificationDownloadCancelled(chapter);
			super.onCancelled();
		}
		
		/**
		 * This method updates some properties of a downloading chapter
		 * @param totalPages total page to be downloaded
		 */
		private void updateDownloadingChapter(int totalPages) {
			// A local DAO, separate from the service's field, records the page count and sets the
			// queue status to 1.
			ChaperDownloadingDAO chaperDownloadingDAO = new ChaperDownloadingDAO();
			chaperDownloadingDAO.updateChapterTotalPages(chapter.getChapterId(), totalPages);
			chaperDownloadingDAO.updateStatus(chapter.getChapterId(), 1);
		}
		
		/**
		 * This method saves downloading chapter to the database
		 * @param chapterReaderResponse contains all the data downloaded from JSON format to be saved to DB
		 * @param entry contains some detail properties of the chapter to be saved
		 */
		private void saveDownloadingChapterToDb(ChapterReaderResponse chapterReaderResponse, DownloadResEntry entry) {
			try {
				// The whole parsed response is serialised again and stored as the chapter's page
				// JSON.
				String chapterJson = getGsonInstance().toJson(chapterReaderResponse);
				// insert to database
				BookChapterDb bookChapterDb = new BookChapterDb();
				bookChapterDb.setChapterPage(chapterJson);
				bookChapterDb.setName(entry.getChapterName());
				bookChapterDb.setSubTitle(entry.getSubTitle());
				bookChapterDb.setBookId(entry.getMangaId());
				bookChapterDb.setChapterId(entry.getChapterId());
				bookChapterDb.setStatus(0);
				bookChapterDb.setChapterIndex(entry.getChapterIndex());

				BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
				bookChapterDAO.createBookChapter(bookChapterDb);
			} catch (Exception e) {
				// A failed insert is only logged; the page downloads still go ahead.
				Log.e(TAG, "Error occurs while insert chapter to DB", e);
			}
		}
		
		private void updateChapterStatus(int chapterID, int status) {
			BookChapterDAO bookChapterDAO=new BookChapterDAO(context);
			bookChapterDAO.updateStatus(chapterID, status);
		}
		
	}

	
	@Override
	public void finishDownload(DownloadResEntry chapterEntry) {
		// The completion text replaces the progress bar, and the notification is no longer
		// ongoing, so it can be dismissed.
		mBuilder.setContentText(MSG_COMPLETED_CHAPTER+chapterEntry.getChapterName()).setProgress(0, 0, false).setOngoing(false);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
		// Removes the finished chapter's queue row; when the manga has no queued chapters left its
		// row is deleted too, so getCurrentDownloadingManga moves on to the next manga.
		chaperDownloadingDAO.deleteRow(chapterEntry.getChapterId());
		List<ChapterDowloadingDb> listDownloadingChapters=chaperDownloadingDAO.getChapterDownloadingByBookId(chapterEntry.getMangaId());
		if(listDownloadingChapters.size()==0) {
			mangaDownloadingDAO = new MangaDownloadingDAO(getApplicationContext());
			mangaDownloadingDAO.deleteRow(chapterEntry.getMangaId());
		}
	}


	@Override
	public void onCompletePageDownload(int chapterId,int pageIndex, int percent) {
		// Called once per saved page; it updates the bar and records that page's index for the
		// chapter in the download queue.
		mBuilder.setProgress(100, percent, false);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
		chaperDownloadingDAO.updatePageDownloadedIndex(chapterId, pageIndex);
	}
	
	private static final String MSG_COMPLETED_CHAPTER = "Completed : ";

}
