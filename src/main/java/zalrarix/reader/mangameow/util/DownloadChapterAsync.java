package zalrarix.reader.mangameow.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonParseException;

import zalrarix.reader.mangameow.MangaDownloadService;
import zalrarix.reader.mangameow.data.BookChapterDAO;
import zalrarix.reader.mangameow.data.ChaperDownloadingDAO;
import zalrarix.reader.mangameow.data.JSONfunctions;
import zalrarix.reader.mangameow.entry.BookChapterDb;
import zalrarix.reader.mangameow.entry.ChapterReaderResponse;
import zalrarix.reader.mangameow.entry.DownloadResEntry;
import zalrarix.reader.mangameow.entry.Pager;
import zalrarix.reader.mangameow.event.OnCompleteChapterDownload;
import zalrarix.reader.mangameow.event.OnCompletePageDownload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.List;

/**
 * Fetches the chapter JSON on a worker thread, then parses and records it on the handler's thread.
 * The page images are then downloaded on a further thread.
 */
public class DownloadChapterAsync {
	private OnCompletePageDownload completePageDownload;
	private OnCompleteChapterDownload completeChapterDownload;
	private DownloadResEntry downloadResEntry = null;
	boolean isPause = false;
	private InputStream jsonChapterSource = null;
	private boolean isStop = false;
	private Context context;

	public DownloadChapterAsync(Context context) {
		this.context = context;
	}

	// set data to download
	public void setDataDownload(DownloadResEntry downloadResEntry) {
		this.downloadResEntry = downloadResEntry;
	}

	public void startDownload() {
		// Only starting the fetch thread is covered here; failures inside the worker threads never
		// reach the caller.
		try {
			// bien cat cat phai giai phong bo nho truoc khi tai
			System.gc();
			prepareDownload();
		} catch (Exception e) {

		}
	}

	// save chapter informatin to database
	private void saveChapterDownloadToDb(
			ChapterReaderResponse chapterReaderResponse, int chapterIndex,
			int chapterId, String chapterName, String subTitle) {
		try {

			String chapterJson = MangaDownloadService.getGsonInstance()
					.toJson(chapterReaderResponse); // convert chapter download into json string
			// save chapter JSON to db
			BookChapterDb bookChapterDb = new BookChapterDb();
			bookChapterDb.setChapterPage(chapterJson);
			bookChapterDb.setName(chapterName);
			bookChapterDb.setSubTitle(subTitle);
			bookChapterDb.setBookId(downloadResEntry.getMangaId());
			bookChapterDb.setChapterId(chapterId);
			bookChapterDb.setStatus(0);
			bookChapterDb.setChapterIndex(chapterIndex);
			BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
			bookChapterDAO.createBookChapter(bookChapterDb);
		} catch (Exception e) {

		}
	}

	// run download chapter
	private void runDownloadChapter(
			final ChapterReaderResponse chapterReaderResponse,
			final String downloadFolder) {
		try {
			// Pages load on their own thread so the handler's thread is not held by network I/O.
			// Page and chapter callbacks fire from this thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						downloadChapter(chapterReaderResponse.chapterPager.page,
								downloadFolder);// Luu chapter vao bo nho
					} catch (Exception e) {

					}

				}

			});
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Dowload chapter " + downloadResEntry.getChapterId(),
					e.getMessage());
		}
	}

	// prepare download
	private void prepareDownload() {
		int sourceId = downloadResEntry.getSourceId();// id of source
		String linkURL = "/chapter" + downloadResEntry.getChapterId() + ".json"; // link
		final String chapterURL = CommonUtils.getHostNameFromSourceId(sourceId)
				+ linkURL;
		// download a chapter with internet
		Thread threadGetChapterJson = new Thread(new Runnable() {

			@Override
			public void run() {
				boolean internetAvailable = Util
						.isConnectionAvailable(context);
				// check if there's internet access
				if (internetAvailable) {
					// Written here and read in handleMessage; the message sent afterwards hands it
					// over. With no connection no message is sent, so nothing is recorded or
					// downloaded.
					jsonChapterSource = JSONfunctions
							.getJSONInputStreamfromURLMethodGet(chapterURL);
					Message msg = new Message();
					handler.sendMessage(msg);
				}

			}
		});
		threadGetChapterJson.start();

	}

	/**
	 * Built with the object, so it uses the constructing thread's Looper and that thread must have
	 * one. Parsing and the database write run there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// A failed fetch leaves this null, and the chapter is then neither recorded nor
			// downloaded, as with content that does not parse.
			if (jsonChapterSource != null) {
				InputStreamReader jsonChapterReader = new InputStreamReader(
						jsonChapterSource);
				ChapterReaderResponse chapterReaderResponse;
				try {
					chapterReaderResponse = MangaDownloadService
							.getGsonInstance().fromJson(jsonChapterReader,
									ChapterReaderResponse.class);
				} catch (JsonParseException e) {
					return false;
				}
				// Manga "One" id 12, chapter index 3, id 456 gives "/One_12/Chapter_3_456".
				String bookFolder = "/"
						+ toFolderName(downloadResEntry.getMangaName()) + "_"
						+ Integer.toString(downloadResEntry.getMangaId());
				final int chapterIndex = downloadResEntry.getChapterIndex();
				bookFolder = bookFolder + "/Chapter_"
						+ Integer.toString(chapterIndex) + "_"
						+ Integer.toString(downloadResEntry.getChapterId());
				saveChapterDownloadToDb(chapterReaderResponse, chapterIndex,
						downloadResEntry.getChapterId(),
						downloadResEntry.getChapterName(),
						downloadResEntry.getSubTitle());
				// run download the chapter in a new seperate thread
				runDownloadChapter(chapterReaderResponse, bookFolder);

			}

			return false;

		}
	});

	// download chapter
	private void downloadChapter(List<Pager> pages, String bookFolder) {

		// Status 1 is written through ChaperDownloadingDAO, while the final status 2 goes through
		// BookChapterDAO.
		ChaperDownloadingDAO chaperDownloadingDAO = new ChaperDownloadingDAO();
		// save total page to download
		chaperDownloadingDAO.updateChapterTotalPages(
				downloadResEntry.getChapterId(), pages.size());
		// set downloading status to download
		chaperDownloadingDAO.updateStatus(downloadResEntry.getChapterId(), 1);
		int current_page = 0;
		int rows = pages.size();
		// total page to download
		int retriesConnectionCount = 0;
		boolean skippedPage = false;
		File cacheDir;

		// Luu file vao bo tho
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = Util.getBookCacheDir(bookFolder);
		} else
			cacheDir = new File(context.getCacheDir(), bookFolder);
		if (!cacheDir.exists())

			cacheDir.mkdirs();
		while (current_page < rows) {
			// Kiem tra xem dang trang thai dung hay tai tiep
			if (isStop) {
				updateChapterDownloadStatus(downloadResEntry.getChapterId(), 2);
				return;
			}
			while (isPause) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			// neu retried qua 3 lan thi se download trang khac
			if (retriesConnectionCount > 3) {
				retriesConnectionCount = 0;
				current_page++;
				skippedPage = true;
				continue;
			}

			try {
				String fpath = getFileName(pages.get(current_page).u); // lay ten file tu link
				File myFile = new File(cacheDir, fpath);
				
				try {
					URL url = new URL(pages.get(current_page).u);
					// An existing file counts as done, so a rerun resumes. This path skips the
					// progress callback and keeps the retry count.
					if (myFile.exists()) {
						current_page++;
						continue;
					}

					InputStream is = new BufferedInputStream(url.openStream(),
							512);
					// From here the file exists; a copy that fails partway deletes it, so a later
					// pass downloads the page again.
					myFile.createNewFile();

					if (is != null) {

						OutputStream output = new FileOutputStream(myFile); // tao file can tai
						byte data[] = new byte[8192];
						int count;

						try {
							// data input vao file
							while ((count = is.read(data, 0, 8192)) != -1) {
								output.write(data, 0, count);
							}

						} catch (Exception e) {
							output.close();
							myFile.delete();
							is.close();
							throw e;
						}

						output.flush();
						output.close();
						is.close();
						
						current_page++;
						retriesConnectionCount = 0;
					}

				} catch (ConnectException c) { 
					// neu mat ket noi roi bat
					throw new Exception("Errornetwork" + c.getMessage());
				}

			} catch (Exception e) {
				Log.d("Dowload file", String.valueOf(e.getMessage()));
				retriesConnectionCount++;
				e.printStackTrace();
			}

			// update download progress
			int percent = ((current_page - 1) * 100) / rows;
			// Thong bao da hoan thanh mot trang
			if (this.completePageDownload != null)
				completePageDownload.onCompletePageDownload(
						downloadResEntry.getChapterId(), current_page - 1,
						percent);

		}
		// a chapter that lacks a page is not marked as downloaded
		if (!skippedPage)
			updateChapterDownloadStatus(downloadResEntry.getChapterId(), 2);
		// Thong bao da hoan thanh chuong
		if (this.completeChapterDownload != null)
			completeChapterDownload.finishDownload(downloadResEntry);
	}

	private void updateChapterDownloadStatus(int chapterId, int status) {// update status to download already(download the chapter)
		BookChapterDAO bookChapterDAO = new BookChapterDAO(this.context);
		bookChapterDAO.updateStatus(chapterId, status);
	}

	// keep parent-directory segments of a name from leaving the book folder
	private static String toFolderName(String name) {
		// Only whole ".." segments change: "../x" becomes "__/x", "a..b" stays. A null name
		// becomes "null".
		return String.valueOf(name).replaceAll("(?<=^|/)\\.\\.(?=/|$)", "__");
	}

	public String getFileName(String wholePath) { // get file name from a link
		// ".../a/p01.jpg" gives "p01.jpg"; a link with no slash is kept whole. Links ending in the
		// same segment share one file.
		int slashAt = wholePath.lastIndexOf('/');
		int len = wholePath.length();
		return wholePath.substring(slashAt + 1, len);
	}

	// Bat su kien tai file thanh cong
	public void setOnCompleteDownloadChapter(
			OnCompleteChapterDownload onCompleteChapterDownload) {
		this.completeChapterDownload = onCompleteChapterDownload;
	}

	// Bat su kien tai trang thanh cong
	public void setOnCompletePageDownload(
			OnCompletePageDownload onCompletePageDownload) {
		this.completePageDownload = onCompletePageDownload;
	}

}
