package zalrarix.reader.mangameow.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import zalrarix.reader.mangameow.data.BookChapterDAO;
import zalrarix.reader.mangameow.data.JSONfunctions;
import zalrarix.reader.mangameow.data.MangaDownloadDAO;
import zalrarix.reader.mangameow.entry.BookChapterDb;
import zalrarix.reader.mangameow.entry.ChapterReaderResponse;
import zalrarix.reader.mangameow.entry.DownloadResEntry;
import zalrarix.reader.mangameow.entry.MangaDownloadDb;
import zalrarix.reader.mangameow.entry.MangaResponse;
import zalrarix.reader.mangameow.entry.Pager;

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
 * Runs fetch, record and page download on one background thread. There is no connection check,
 * pause, stop or progress callback.
 */
public class ReadingPageDownloadChapterAsync {
	public static void startDownload(final Context context,
			final DownloadResEntry downloadResEntry) {
		// run download the chapter in a new seperate thread
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Any failure before the page download ends the run with nothing recorded. This
				// includes a null stream making the InputStreamReader constructor throw.
				try {
					prepareDownload(context, downloadResEntry);
				} catch (Exception e) {

				}
			}
		});
		thread.start();
	}

	private static void prepareDownload(final Context context,
			DownloadResEntry downloadResEntry) {
		int sourceId = downloadResEntry.getSourceId();
		String linkURL = "/chapter" + downloadResEntry.getChapterId()
				+ ".json";
		String chapterURL = CommonUtils.getHostNameFromSourceId(sourceId)
				+ linkURL;

		InputStream jsonChapterSource = JSONfunctions
				.getJSONInputStreamfromURLMethodGet(chapterURL);
		Gson gson = new Gson();
		InputStreamReader jsonChapterReader = new InputStreamReader(
				jsonChapterSource);

		ChapterReaderResponse chapterReaderResponse = gson.fromJson(
				jsonChapterReader, ChapterReaderResponse.class);
		// The folder uses the entry's chapter index, which can differ from the index stored in the
		// database below.
		String bookFolder = "/"
				+ toFolderName(downloadResEntry.getMangaName()) + "_"
				+ Integer.toString(downloadResEntry.getMangaId());
		bookFolder = bookFolder + "/Chapter_"
				+ Integer.toString(downloadResEntry.getChapterIndex()) + "_"
				+ Integer.toString(downloadResEntry.getChapterId());
		saveChapterDownloadToDb(chapterReaderResponse, context, downloadResEntry);

		try {
			downloadChapter(context, chapterReaderResponse.chapterPager.page,
					bookFolder, downloadResEntry);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Dowload chapter " + downloadResEntry.getChapterId(),
					e.getMessage());
		}

	}

	private static void saveChapterDownloadToDb(
			ChapterReaderResponse chapterReaderResponse, Context context,
			DownloadResEntry downloadResEntry) {
		// The stored index is the chapter's position in the saved manga detail list. It stays 0 if
		// that record is missing, unparsable or has no matching id.
		int chapterIndex = 0;
		try {
			MangaDownloadDAO mangaDownloadDAO = new MangaDownloadDAO(context);
			MangaDownloadDb mangaDownloadDb = mangaDownloadDAO
					.getMangaDownloadByBookId(downloadResEntry.getMangaId());
			Gson gson = new Gson();
			MangaResponse mangaResponse = gson.fromJson(
					mangaDownloadDb.getMangaDetail(), MangaResponse.class);
			for (int i = 0; i < mangaResponse.mangaDetail.chapters.size(); i++) {
				if (downloadResEntry.getChapterId() == mangaResponse.mangaDetail.chapters
						.get(i).i) {
					chapterIndex = i;
					break;
				}
			}

		} catch (Exception e) {

		}
		// save chapter download info into db
		try {
			Gson gson = new Gson();
			String chapterJson = gson.toJson(chapterReaderResponse); // convert chapter download into json string
			// save chapter JSON to db
			BookChapterDb bookChapterDb = new BookChapterDb();
			bookChapterDb.setChapterPage(chapterJson);
			bookChapterDb.setName(downloadResEntry.getChapterName());
			bookChapterDb.setSubTitle(downloadResEntry.getSubTitle());
			bookChapterDb.setBookId(downloadResEntry.getMangaId());
			bookChapterDb.setChapterId(downloadResEntry.getChapterId());
			bookChapterDb.setChapterIndex(chapterIndex);
			bookChapterDb.setStatus(0);
			BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
			bookChapterDAO.createBookChapter(bookChapterDb);
		} catch (Exception e) {

		}

	}

	private static void downloadChapter(Context context, List<Pager> pages,
			String bookFolder, DownloadResEntry downloadResEntry) {

		int current_page = 0;
		int rows = pages.size();
		// total page to download
		int retriesConnectionCount = 0;
		boolean skippedPage = false;
		File cacheDir;

		// Luu file vao bo tho
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Without mounted external storage the chapter's folder is made in the app cache dir.
			cacheDir = Util.getBookCacheDir(bookFolder);
		} else
			cacheDir = new File(context.getCacheDir(), bookFolder);
		if (!cacheDir.exists())

			cacheDir.mkdirs();

		while (current_page < rows) {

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
					// An existing file counts as done, so reruns resume.
					if (myFile.exists()) {
						current_page++;
						continue;
					}

					InputStream is = new BufferedInputStream(url.openStream(),
							512);
					// Created before copying; a failed copy deletes it again.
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

				} catch (ConnectException c) { // neu mat ket noi roi bat
					// The outer catch counts this as one retry.
					throw new Exception("Errornetwork" + c.getMessage());
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Dowload file", String.valueOf(e.getMessage()));
				retriesConnectionCount++;
				continue;

			}

		}
		// update Chapter info; a chapter that lacks a page is not marked as downloaded
		if (!skippedPage)
			updateChapterDownloadStatus(context, downloadResEntry.getChapterId(), 2);

	}

	private static void updateChapterDownloadStatus(Context context,
			int chapterId, int status) {// update status to download already (download the chapter)
		BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
		bookChapterDAO.updateStatus(chapterId, status);
	}

	// keep parent-directory segments of a name from leaving the book folder
	private static String toFolderName(String name) {
		// "../x" becomes "__/x" and "a..b" stays; a null name becomes "null".
		return String.valueOf(name).replaceAll("(?<=^|/)\\.\\.(?=/|$)", "__");
	}

	private static String getFileName(String wholePath) { // get file name from a link
		// ".../a/p01.jpg" gives "p01.jpg"; with no slash the whole link is kept.
		int slashAt = wholePath.lastIndexOf('/');
		int len = wholePath.length();
		return wholePath.substring(slashAt + 1, len);
	}

}
