/*
 * Reads chapter 0 of manga 101, then 102, then 101 again through the reader, then opens the recent
 * screen from the left menu. It checks that each manga is listed once, the most recently read
 * first, and that tapping a row opens that manga's detail with its three chapters.
 */
package zalrarix.reader.mangameow.activity;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.adapter.FavLibAdapter;
import zalrarix.reader.mangameow.util.ApplicationParams;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void recentListsTheMangaReadNewestFirstOnceEachAndOpensTheirDetail() throws Exception {
		TestSupport.selectSource(RuntimeEnvironment.getApplication(), 1);
		// Rereading 101 last has to move it ahead of 102 instead of adding a second row. Each read
		// waits for the pager adapter before the next one starts, so the recent writes happen in
		// this order.
		for (int mangaId : new int[] {101, 102, 101}) {
			ApplicationParams.selectedManga = ReaderViewPagerActivityTest.manga(1, mangaId);
			final ViewPager pager = ReaderViewPagerActivityTest.read(0);
			TestSupport.waitFor(() -> pager.getAdapter() != null);
		}
		RecentActivity recent = FavoriteActivityTest.openFromLeftMenu(RecentActivity.class, 3);
		FavLibAdapter adapter = (FavLibAdapter) ((ListView) recent.findViewById(R.id.list_items)).getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Paper Lantern Courier", adapter.getItem(0).name);
		assertEquals("Beneath the Clockwork Orchard", adapter.getItem(1).name);

		// Tapping row 0 must set selectedManga to 101 and open its detail titled with its name.
		BookDetailActivity detail = FavoriteActivityTest.tapRow(recent, 0);
		assertEquals(101, ApplicationParams.selectedManga.id);
		assertEquals("Paper Lantern Courier", detail.getTitle().toString());
		assertEquals(3, BookDetailActivityTest.chapters(detail).getAdapter().getCount());
	}
}
