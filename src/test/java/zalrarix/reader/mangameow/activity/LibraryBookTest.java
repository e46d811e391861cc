/*
 * Tests a library book's detail, opened from the library's NAME tab. Its chapters are listed from
 * stored chapter rows and read from their folders, and edit mode deletes chapter rows and folders;
 * deleting the last chapter removes the book from the library. setUp marks external storage
 * mounted, downloads 101 and 103, opens Paper Lantern Courier and moves to the chapters page. The
 * library controller is kept stopped behind the detail so the delete test can bring it back and
 * check what is left.
 */
package zalrarix.reader.mangameow.activity;

import android.app.Application;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import zalrarix.reader.mangameow.MangaDownloadServiceTest;
import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.adapter.FavLibAdapter;
import zalrarix.reader.mangameow.data.BookChapterDAO;
import zalrarix.reader.mangameow.data.MangaDownloadDAO;
import zalrarix.reader.mangameow.entry.ChapterEntry;
import zalrarix.reader.mangameow.util.Util;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A library book's detail (IsLibrary): its stored chapters, read from their files, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryBookTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<LibraryActivity> library;
	private ListView books;
	private BookDetailActivity detail;
	private ListView chapters;

	/**
	 * Downloads Tidepool Detective Club, then forgets its first chapter, and opens the book from
	 * the library's NAME tab.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// Mounted before downloading. The last test switches to unmounted to cover deleting
		// without external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MangaDownloadServiceTest.download(101);
		MangaDownloadServiceTest.download(103);
		MangaDownloadServiceTest.runDownloads();
		library = Robolectric.buildActivity(LibraryActivity.class).setup();
		final ViewPager pager = (ViewPager) library.get().findViewById(R.id.viewPager);
		TestSupport.waitFor(() -> pager.getChildCount() == 3);
		books = (ListView) pager.getChildAt(0).findViewById(R.id.list_library);
		// Two books are listed in name order, so position 0 is Paper Lantern Courier, 101.
		TestSupport.waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
		// Chapter row 10101 is removed after the library has loaded, so the detail lists only
		// 10102 and 10103.
		new BookChapterDAO(app).deleteRow(10101);
		shadowOf(books).performItemClick(0);
		// Stopped so that a later restart and resume makes the library reload its tabs.
		library.pause().stop();
		detail = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(library.get()).getNextStartedActivity()).setup().get();
		((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
		TestSupport.waitFor(() -> detail.findViewById(R.id.list_chapter) != null);
		chapters = (ListView) detail.findViewById(R.id.list_chapter);
		TestSupport.waitFor(() -> chapters.getAdapter() != null);
	}

	private String chapter(int position) {
		return ((ChapterEntry) chapters.getAdapter().getItem(position)).name;
	}

	private File folder(String chapter) {
		// The folder of one of book 101's chapters, under the directory named by the book's title
		// and id.
		return Util.getBookCacheDir("/Paper Lantern Courier_101/" + chapter);
	}

	@Test
	public void storedChaptersAreReadFromTheirFiles() throws Exception {
		assertEquals("Paper Lantern Courier", detail.getTitle().toString());
		assertEquals(2, chapters.getAdapter().getCount());
		// The newest chapter comes first. 10101 is not listed because its row was deleted in
		// setUp.
		assertEquals("Chapter 3: Lantern Market", chapter(0));
		assertEquals("Chapter 2: The Windless Bridge", chapter(1));

		shadowOf(chapters).performItemClick(1);
		ReaderViewPagerActivity reader = Robolectric.buildActivity(ReaderViewPagerActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		final ViewPager pages = (ViewPager) reader.findViewById(R.id.viewPager);
		TestSupport.waitFor(() -> pages.getAdapter() != null && pages.getChildCount() > 0
				&& ((ImageView) pages.getChildAt(0)).getDrawable() != null);
		assertEquals(2, pages.getAdapter().getCount());
		// The reader shows the two pages of chapter 10102, and the first page's view is tagged
		// with the path of page1.png in folder Chapter_1_10102.
		assertEquals(new File(folder("Chapter_1_10102"), "page1.png").getPath(), pages.getChildAt(0).getTag());
	}

	@Test
	public void editDeletesChaptersAndTheLastTakesTheBookOutOfTheLibrary() throws Exception {
		View decor = detail.getWindow().getDecorView();
		// Edit mode is opened from the menu, and position 0, chapter 10103, is selected for
		// deletion.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		shadowOf(chapters).performItemClick(0);
		decor.findViewById(R.id.action_delete).performClick();
		TestSupport.waitFor(() -> chapters.getAdapter().getCount() == 1);
		assertEquals("Chapter 2: The Windless Bridge", chapter(0));
		// Deleting 10103 removes its stored row and its Chapter_2_10103 folder but leaves 10102's
		// folder in place.
		assertNull(new BookChapterDAO(app).getBookChapterByChapterId(10103));
		assertFalse(folder("Chapter_2_10103").exists());
		assertTrue(folder("Chapter_1_10102").exists());

		// Deleting the last chapter closes the detail and removes 101's download row along with
		// its folder, while 103's row stays.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		decor.findViewById(R.id.action_select_all).performClick();
		decor.findViewById(R.id.action_delete).performClick();
		TestSupport.waitFor(() -> detail.isFinishing());
		assertFalse(folder("Chapter_1_10102").exists());
		assertNull(new MangaDownloadDAO(app).getMangaDownloadByBookId(101));
		assertNotNull(new MangaDownloadDAO(app).getMangaDownloadByBookId(103));

		// the Library screen shown again lists what is left
		library.restart().resume();
		TestSupport.waitFor(() -> books.getAdapter().getCount() == 1);
		// Only manga 103 remains in the NAME tab.
		assertEquals(103, ((FavLibAdapter) books.getAdapter()).getItem(0).id);
	}

	@Test
	public void deleteWithoutExternalStorageKeepsTheAppCache() throws Exception {
		// With storage unmounted, deleting a chapter must leave an unrelated file in the app's
		// cache directory untouched.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		File other = new File(app.getCacheDir(), "other");
		assertTrue(other.createNewFile());
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		shadowOf(chapters).performItemClick(0);
		detail.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
		TestSupport.waitFor(() -> chapters.getAdapter().getCount() == 1);
		assertTrue(other.exists());
	}
}
