/*
 * Runs DownloadChapterAsync and ReadingPageDownloadChapterAsync for chapters of manga 101 of
 * source 1. It checks the page files under Util.getBookCacheDir, the progress callbacks, and the
 * chapter row read back through BookChapterDAO. download records each page callback as chapter,
 * page and percent, plus a done line, and blocks until the done line for its chapter arrives.
 * External storage is marked mounted before every test, and the last test unmounts it to reach the
 * app cache dir.
 */
package zalrarix.reader.mangameow.util;

import android.app.Application;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import zalrarix.reader.mangameow.MangaDownloadServiceTest;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.data.BookChapterDAO;
import zalrarix.reader.mangameow.entry.BookChapterDb;
import zalrarix.reader.mangameow.entry.DownloadResEntry;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * DownloadChapterAsync and ReadingPageDownloadChapterAsync, called as their code is written.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadChapterAsyncTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Source 1, manga 101 and the chapter name are fixed; callers vary the manga name, chapter
	 * index and chapter id.
	 */
	private static DownloadResEntry entry(String mangaName, int chapterIndex, int chapterId) {
		DownloadResEntry entry = new DownloadResEntry();
		entry.setSourceId(1);
		entry.setMangaId(101);
		entry.setMangaName(mangaName);
		entry.setChapterIndex(chapterIndex);
		entry.setChapterId(chapterId);
		entry.setChapterName("Chapter 3: Lantern Market");
		return entry;
	}

	private void download(DownloadResEntry entry) throws Exception {
		DownloadChapterAsync download = new DownloadChapterAsync(app);
		download.setDataDownload(entry);
		download.setOnCompletePageDownload((chapterId, page, percent) -> events.add(chapterId + " " + page + " " + percent));
		download.setOnCompleteDownloadChapter(done -> events.add("done " + done.getChapterId()));
		download.startDownload();
		TestSupport.waitFor(() -> events.contains("done " + entry.getChapterId()));
	}

	private BookChapterDb stored(int chapterId) {
		return new BookChapterDAO(app).getBookChapterByChapterId(chapterId);
	}

	@Test
	public void downloadChapterAsyncSavesPagesAndReportsThem() throws Exception {
		File folder = Util.getBookCacheDir("/Paper Lantern Courier_101/Chapter_2_10103");
		download(entry("Paper Lantern Courier", 2, 10103));
		// Chapter 10103 has three pages, so pages 0, 1 and 2 report 0, 33 and 66 percent, that is
		// page * 100 / 3 rounded down. Completion comes only through the done callback, not as
		// 100.
		assertEquals(Arrays.asList("10103 0 0", "10103 1 33", "10103 2 66", "done 10103"), events);
		assertTrue(new File(folder, "page3.png").length() > 0);
		// Status 2 is what a finished download stores, along with the chapter's index and name.
		assertEquals(2, stored(10103).getStatus());
		assertEquals(2, stored(10103).getChapterIndex());
		assertEquals("Chapter 3: Lantern Market", stored(10103).getName());
	}

	@Test
	public void downloadChapterAsyncKeepsSavedPagesAndStaysInTheAppFolder() throws Exception {
		// a ".." segment of the name does not climb out of the app folder
		File folder = Util.getBookCacheDir("/__/Courier_101/Chapter_2_10103");
		assertTrue(folder.mkdirs());
		FileWriter saved = new FileWriter(new File(folder, "page1.png"));
		saved.write("saved");
		saved.close();
		download(entry("../Courier", 2, 10103));
		// Still 5 bytes, so the saved page was not fetched again, and its progress event for page
		// 0 is absent from the list.
		assertEquals(5, new File(folder, "page1.png").length());
		assertTrue(new File(folder, "page2.png").length() > 5);
		assertEquals(Arrays.asList("10103 1 33", "10103 2 66", "done 10103"), events);
	}

	@Test
	public void downloadChapterAsyncDoesNotMarkAChapterWithUnsavedPagesDownloaded() throws Exception {
		// a file where the chapter's folder belongs keeps its pages from being saved
		File folder = Util.getBookCacheDir("/Paper Lantern Courier_101/Chapter_2_10103");
		assertTrue(folder.getParentFile().mkdirs());
		// A plain file at the chapter folder's path, so no page file can be created under it.
		assertTrue(folder.createNewFile());
		download(entry("Paper Lantern Courier", 2, 10103));
		// The row is still stored, but with status 0 instead of 2.
		assertEquals(0, stored(10103).getStatus());
	}

	@Test
	public void readingPageDownloadSavesPagesAndStoresTheLibraryIndex() throws Exception {
		MangaDownloadServiceTest.download(101);
		ReadingPageDownloadChapterAsync.startDownload(app, entry("Paper Lantern Courier", 1, 10102));
		// This entry point takes no callback, so the test polls the database until the chapter's
		// status reaches 2.
		TestSupport.waitFor(() -> stored(10102) != null && stored(10102).getStatus() == 2);
		assertEquals(1, stored(10102).getChapterIndex());
		assertTrue(new File(Util.getBookCacheDir("/Paper Lantern Courier_101/Chapter_1_10102"), "page2.png").length() > 0);
		// without external storage the chapter's folder is in the app's cache dir
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ReadingPageDownloadChapterAsync.startDownload(app, entry("Paper Lantern Courier", 2, 10103));
		TestSupport.waitFor(() -> stored(10103) != null && stored(10103).getStatus() == 2);
		// Once storage is unmounted, the same relative chapter path is resolved against
		// getCacheDir.
		assertTrue(new File(app.getCacheDir(), "/Paper Lantern Courier_101/Chapter_2_10103/page3.png").length() > 0);
	}
}
