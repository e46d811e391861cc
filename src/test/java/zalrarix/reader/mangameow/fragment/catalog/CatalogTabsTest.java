/*
 * Drives CatalogActivity under Robolectric with source 1 selected and checks its three tab lists
 * (all, rank and new), loaded from the server or from cache files. The tests cover searching,
 * opening a row, switching source, pull-to-refresh with and without a network, status and genre
 * filters, unreadable caches, and refreshes still running when the screen is destroyed. start
 * builds the activity and waits for all three adapters, names reads a tab back as a string, and
 * pull fires the tab's refresh listener as a swipe would. Filters live in static ApplicationParams
 * fields, so tests set them before start for the first load to use them.
 */
package zalrarix.reader.mangameow.fragment.catalog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.activity.BookDetailActivity;
import zalrarix.reader.mangameow.activity.CatalogActivity;
import zalrarix.reader.mangameow.adapter.CatalogListViewAdapter;
import zalrarix.reader.mangameow.entry.CatalogEntry;
import zalrarix.reader.mangameow.entry.SourceGenre;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.Def;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogTabsTest {
	/**
	 * Tab list ids in the order all, rank, new, which is also the order of the cache file names in
	 * the unreadable-cache test.
	 */
	private static final int[] LISTS = {R.id.listCatalogAll, R.id.listCatalogRank, R.id.listCatalogNew};
	private static final String KITTY_ALL = "Beneath the Clockwork Orchard|Paper Lantern Courier|Tidepool Detective Club|";
	private ActivityController<CatalogActivity> catalog;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.selectSource(RuntimeEnvironment.getApplication(), 1);
	}

	private void start() throws Exception {
		catalog = Robolectric.buildActivity(CatalogActivity.class).setup();
		// The tests read all three tabs right away, so start returns only once each of them has an
		// adapter.
		TestSupport.waitFor(() -> names(R.id.listCatalogAll) != null && names(R.id.listCatalogRank) != null
				&& names(R.id.listCatalogNew) != null);
	}

	private ListView list(int id) {
		return (ListView) catalog.get().findViewById(id);
	}

	// the names the tab shows now, or null before it shows a list
	private String names(int id) {
		ListView list = list(id);
		// Null, as opposed to the empty string of an adapter with no entries, lets tests tell a
		// tab with no list from an empty one.
		if (list == null || list.getAdapter() == null) {
			return null;
		}
		StringBuilder names = new StringBuilder();
		for (CatalogEntry entry : ((CatalogListViewAdapter) list.getAdapter()).getCatalogEntries()) {
			names.append(entry.n).append('|');
		}
		return names.toString();
	}

	// what a pull on the tab's list starts
	private SwipeRefreshLayout pull(int id) throws Exception {
		// Relies on the ListView sitting directly inside its SwipeRefreshLayout. The private
		// mListener field is read by reflection because SwipeRefreshLayout has no public way to
		// fire its listener.
		SwipeRefreshLayout layout = (SwipeRefreshLayout) list(id).getParent();
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// The spinner is turned on first, as a real swipe leaves it, so callers can wait for the
		// refresh to turn it off again.
		layout.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		return layout;
	}

	@Test
	public void tabsShowTheListsSearchNarrowsThemAndARowOpensTheManga() throws Exception {
		start();
		assertEquals(KITTY_ALL, names(R.id.listCatalogAll));
		assertEquals("Tidepool Detective Club|Paper Lantern Courier|Beneath the Clockwork Orchard|", names(R.id.listCatalogRank));
		assertEquals("Paper Lantern Courier|Tidepool Detective Club|Beneath the Clockwork Orchard|", names(R.id.listCatalogNew));
		// the strip's tabs select their pages
		ViewGroup strip = (ViewGroup) ((ViewGroup) catalog.get().findViewById(R.id.sliding_tabs)).getChildAt(0);
		assertEquals("RANK", ((TextView) strip.getChildAt(1)).getText().toString().trim());
		strip.getChildAt(2).performClick();
		assertEquals(2, ((ViewPager) catalog.get().findViewById(R.id.viewPager)).getCurrentItem());

		// Setting the search text filters all three tabs at once, and only one title contains
		// Detective.
		catalog.get().inputSearch.setText("Detective");
		for (int id : LISTS) {
			assertEquals("Tidepool Detective Club|", names(id));
		}
		// Clicking row 0 of the filtered new tab opens BookDetailActivity and sets the selected
		// catalog entry, which for this title has id 103.
		list(R.id.listCatalogNew).performItemClick(null, 0, 0);
		assertEquals(BookDetailActivity.class.getName(), shadowOf(catalog.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(103, ApplicationParams.selectedCatalog.i);
		catalog.get().inputSearch.setText("");
		assertEquals(KITTY_ALL, names(R.id.listCatalogAll));
	}

	@Test
	public void sourceChosenElsewhereReloadsTheTabsAndSearchStillWorks() throws Exception {
		start();
		// The source is changed outside the activity and needToRefreshCatalog is set. The test
		// then expects a pause and resume to reload the tabs with source 2's lists and title.
		ApplicationParams.selectedSource = TestSupport.source(2);
		catalog.get().getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE).edit().putBoolean("needToRefreshCatalog", true).commit();
		catalog.pause().resume();
		TestSupport.waitFor(() -> names(R.id.listCatalogNew) != null && names(R.id.listCatalogNew).startsWith("Harbor Street Relay|"));
		assertEquals("Neko Scans", catalog.get().getTitle().toString());
		// the dropped tabs' search watchers must not break the search
		catalog.get().inputSearch.setText("orbit");
		for (int id : LISTS) {
			assertEquals("Orbit of the Quiet Moon|", names(id));
		}
	}

	@Test
	public void cacheFileIsShownFirstAndPullToRefreshLoadsTheServersList() throws Exception {
		// the status filter also applies to the cached list
		ApplicationParams.selectedCatalogStatus = 2;
		Context context = RuntimeEnvironment.getApplication();
		// The cached entries have status 1 and 2, so status filter 2 leaves only Cached Two. The
		// file names end in the source id, and the new tab's file nests its list under update.
		String entry = "{\"n\":\"Cached One\",\"o\":1},{\"n\":\"Cached Two\",\"o\":2}";
		write(new File(context.getCacheDir(), "catalog_all_1"), "{\"mangas\":[" + entry + "]}");
		write(new File(context.getCacheDir(), "catalog_rank_1"), "{\"mangas\":[" + entry + "]}");
		write(new File(context.getCacheDir(), "catalog_new_1"), "{\"update\":{\"mangas\":[" + entry + "]}}");
		start();
		for (int id : LISTS) {
			assertEquals("Cached Two|", names(id));
			final SwipeRefreshLayout layout = pull(id);
			TestSupport.waitFor(() -> !layout.isRefreshing());
			// After the refresh the server's list replaces the cached one; with status 2, two of
			// source 1's mangas remain.
			assertEquals(2, list(id).getAdapter().getCount());
		}
		assertEquals("Paper Lantern Courier|Tidepool Detective Club|", names(R.id.listCatalogAll));
	}

	@Test
	public void pullToRefreshWithoutConnectionSaysSoAndStopsTheSpinner() throws Exception {
		start();
		ConnectivityManager manager = (ConnectivityManager) catalog.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, and the spinner must already be off when pull
		// returns, with no wait.
		shadowOf(manager).setActiveNetworkInfo(null);
		for (int id : LISTS) {
			assertFalse(pull(id).isRefreshing());
			assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void statusAndGenreFiltersNarrowTheLoadedAndRefreshedLists() throws Exception {
		// status 2 keeps 101 and 103; genres 3 or 6 keep 102 and 103 (103 has both, shown once)
		ApplicationParams.selectedCatalogStatus = 2;
		ApplicationParams.genresFilter.add(genre(3));
		ApplicationParams.genresFilter.add(genre(6));
		start();
		for (int id : LISTS) {
			// Both filters apply together: of {101, 103} and {102, 103} only 103 is in both, so
			// every tab shows just that manga, both before and after the refresh.
			assertEquals("Tidepool Detective Club|", names(id));
			final SwipeRefreshLayout layout = pull(id);
			TestSupport.waitFor(() -> !layout.isRefreshing());
			assertEquals("Tidepool Detective Club|", names(id));
		}
	}

	@Test
	public void aStatusThatMatchesNothingShowsEmptyLists() throws Exception {
		ApplicationParams.selectedCatalogStatus = 3;
		start();
		for (int id : LISTS) {
			// An empty string, not null: the tab gets an adapter with no entries, and its list
			// stays visible.
			assertEquals("", names(id));
			assertEquals(View.VISIBLE, list(id).getVisibility());
		}
	}

	@Test
	public void withAStatusFilterAnUnreadableCacheShowsNoListUntilARefreshCanSaveIt() throws Exception {
		// a folder in each cache file's place: neither the saved nor the downloaded list can be read
		ApplicationParams.selectedCatalogStatus = 2;
		String[] names = {"catalog_all_1", "catalog_rank_1", "catalog_new_1"};
		File[] caches = new File[3];
		for (int i = 0; i < 3; i++) {
			caches[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), names[i]);
			// The child file makes each cache name a non-empty directory.
			new File(caches[i], "x").mkdirs();
		}
		catalog = Robolectric.buildActivity(CatalogActivity.class).setup();
		// No list appears to wait on here, so the test waits for the latest dialog to close. This
		// needs the activity to have shown one, or getLatestDialog gives null.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		for (int i = 0; i < 3; i++) {
			final SwipeRefreshLayout layout = pull(LISTS[i]);
			TestSupport.waitFor(() -> !layout.isRefreshing());
			assertNull(names(LISTS[i]));
			// The child is deleted first because File.delete does not remove a non-empty
			// directory. Once the path is free, the next refresh can save the list and the tab
			// shows it.
			new File(caches[i], "x").delete();
			caches[i].delete();
			pull(LISTS[i]);
			TestSupport.waitFor(() -> !layout.isRefreshing());
			assertEquals(View.VISIBLE, list(LISTS[i]).getVisibility());
		}
		catalog.get().inputSearch.setText("tidepool");
		for (int id : LISTS) {
			assertEquals("Tidepool Detective Club|", names(id));
		}
	}

	@Test
	public void refreshesThatEndAfterTheScreenClosesAreDropped() throws Exception {
		start();
		final SwipeRefreshLayout[] layouts = {pull(LISTS[0]), pull(LISTS[1]), pull(LISTS[2])};
		// All three refreshes are still running when the activity is destroyed; the test only
		// requires each spinner to stop and nothing to throw.
		catalog.pause().stop().destroy();
		TestSupport.waitFor(() -> !layouts[0].isRefreshing() && !layouts[1].isRefreshing() && !layouts[2].isRefreshing());
	}

	private static SourceGenre genre(int id) {
		SourceGenre genre = new SourceGenre();
		genre.id = id;
		return genre;
	}

	private static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
