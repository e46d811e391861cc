/*
 * Tests the chapter reader against the local test server. manga() fetches a manga's JSON the way
 * the detail screen does. read() builds ReaderViewPagerActivity with the chapter index and chapter
 * count as extras, and readAndWait() blocks until the first page image is drawn.
 * ApplicationParams.selectedManga must be set before read(), because the intent is built from its
 * chapter list. The tests check the page count and the recent-reading row, a downloaded chapter
 * read from its stored files in either cache folder, and an unserved chapter showing a connection
 * error.
 */
package zalrarix.reader.mangameow.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.data.BookChapterDAO;
import zalrarix.reader.mangameow.data.MangaRecentDAO;
import zalrarix.reader.mangameow.entry.BookChapterDb;
import zalrarix.reader.mangameow.entry.MangaDetailEntry;
import zalrarix.reader.mangameow.entry.MangaResponse;
import zalrarix.reader.mangameow.entry.RecentMangaDb;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.CommonUtils;
import zalrarix.reader.mangameow.util.Util;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReaderViewPagerActivityTest {
	/**
	 * Robolectric's application, used for the DAOs, the cache folder and string lookups.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** The server's manga, as the detail screen fetches it. */
	static MangaDetailEntry manga(int sourceId, int mangaId) throws Exception {
		// Builds the path from both ids and decodes the body as a MangaResponse, returning only
		// its mangaDetail. For example, source 1 and manga 101 give "/source1/manga101.json". A
		// failed request or bad JSON propagates as an exception.
		return new Gson().fromJson(new InputStreamReader(new URL(TestSupport.serverUrl() + "/source" + sourceId
				+ "/manga" + mangaId + ".json").openStream(), "UTF-8"), MangaResponse.class).mangaDetail;
	}

	/** Opens the reader on a chapter of ApplicationParams.selectedManga, as the chapters tab does. */
	static ViewPager read(int chapterIndex) {
		// "TotalChapter" is read from selectedManga.chapters.size(), so a null selectedManga
		// throws NullPointerException here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderViewPagerActivity.class)
				.putExtra("ChapterIndex", chapterIndex).putExtra("TotalChapter", ApplicationParams.selectedManga.chapters.size());
		return (ViewPager) Robolectric.buildActivity(ReaderViewPagerActivity.class, intent).setup().get().findViewById(R.id.viewPager);
	}

	/** Waits for the pages and for the first one's image. */
	private static ViewPager readAndWait(int chapterIndex) throws Exception {
		final ViewPager pager = read(chapterIndex);
		// Pages load asynchronously. The wait ends once child 0, cast to ImageView, has a
		// drawable, meaning the first page image has arrived.
		TestSupport.waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		return pager;
	}

	@Test
	public void readerShowsTheServersPagesAndRecordsEachPageShown() throws Exception {
		ApplicationParams.selectedManga = manga(1, 101);
		// Taken before the reader opens, so the stored read date can be checked to be no earlier
		// than this.
		long start = System.currentTimeMillis();
		ViewPager pager = readAndWait(0);
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to index 1 without animation must update the single recent row to page 1 rather
		// than add a row per page.
		pager.setCurrentItem(1, false);
		List<RecentMangaDb> recents = new MangaRecentDAO(app).getAllMangaRecent();
		assertEquals(1, recents.size());
		RecentMangaDb recent = recents.get(0);
		assertEquals(101, recent.getMangaId());
		assertEquals(10101, recent.getChapterRecentId());
		assertEquals(1, recent.getPageRecentIndex());
		assertTrue(recent.getReadDate().getTime() >= start);
		// The row keeps the manga detail as MangaResponse-shaped JSON, so it decodes back to id
		// 101.
		assertEquals(101, new Gson().fromJson(recent.getMangaDetail(), MangaResponse.class).mangaDetail.id);
	}

	@Test
	public void downloadedChapterIsReadFromItsFilesWhereverTheyWereStored() throws Exception {
		MangaDetailEntry manga = manga(1, 101);
		ApplicationParams.selectedManga = manga;
		// three stored pages (the server has two) whose urls the server does not serve
		String server = TestSupport.serverUrl() + "/img/stored";
		// Chapter row for chapter index 1 of manga 101, whose page list names three files,
		// stored1.png to stored3.png, under the server's /img/stored path.
		BookChapterDb stored = new BookChapterDb();
		stored.setChapterId(10102);
		stored.setBookId(101);
		stored.setChapterIndex(1);
		stored.setStatus(2);
		stored.setChapterPage("{\"chapter\":{\"page\":[{\"n\":0,\"u\":\"" + server + "1.png\"},{\"n\":1,\"u\":\""
				+ server + "2.png\"},{\"n\":2,\"u\":\"" + server + "3.png\"}]}}");
		new BookChapterDAO(app).createBookChapter(stored);

		// The same relative chapter path is tried under the app's internal cache and under
		// Util.getBookCacheDir. Each pass copies the three page files into one folder, opens the
		// reader, then deletes them, so each pass proves that location works on its own.
		String chapterFolder = CommonUtils.getChapterFolderPath(manga.name, 101, 1, 10102);
		File[] folders = {new File(app.getCacheDir(), chapterFolder), Util.getBookCacheDir(chapterFolder)};
		for (int i = 0; i < folders.length; i++) {
			if (i == 1) {
				// External storage is marked mounted only before the second pass, so the internal
				// folder is read with storage in its default state.
				ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			}
			folders[i].mkdirs();
			for (int page = 1; page <= 3; page++) {
				Files.copy(Paths.get("stubs/server/data/img/page" + page + ".png"), new File(folders[i], "stored" + page + ".png").toPath());
			}
			// Three pages, not the server's two, shows the stored page list and files were used.
			assertEquals(3, readAndWait(1).getAdapter().getCount());
			for (int page = 1; page <= 3; page++) {
				new File(folders[i], "stored" + page + ".png").delete();
			}
		}
	}

	@Test
	public void chapterNotServedShowsAnError() throws Exception {
		ApplicationParams.selectedManga = manga(1, 101);
		// Changing chapter 0's id makes its page request fail. The reader must then toast
		// message_cannot_connect_internet and leave the pager without an adapter.
		ApplicationParams.selectedManga.chapters.get(0).i = 99999;
		final ViewPager pager = read(0);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.message_cannot_connect_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(null, pager.getAdapter());
	}
}
