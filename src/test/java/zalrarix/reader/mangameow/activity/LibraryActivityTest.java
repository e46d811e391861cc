/*
 * Tests the library screen with three downloaded manga: three tabs with different orders, search
 * and edit modes, and survival across recreation. setUp queues 101, 102 and 103, builds the
 * library, and findTabs collects the list from each pager page. The search and edit modes are
 * separate LibraryActivity instances started from the menu. startMode stops the library while a
 * mode is in front, and returnFrom restarts it, so the tabs reload whatever the mode changed.
 */
package zalrarix.reader.mangameow.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import zalrarix.reader.mangameow.MangaDownloadServiceTest;
import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.adapter.FavLibAdapter;
import zalrarix.reader.mangameow.data.MangaDownloadDAO;
import zalrarix.reader.mangameow.fragment.library.LibraryTab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
	/**
	 * Kept so tests can drive the library's lifecycle and recreate it.
	 */
	private ActivityController<LibraryActivity> controller;
	private LibraryActivity library;
	private final ListView[] tabs = new ListView[3];

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		MangaDownloadServiceTest.download(101);
		MangaDownloadServiceTest.download(102);
		MangaDownloadServiceTest.download(103);
		controller = Robolectric.buildActivity(LibraryActivity.class).setup();
		findTabs();
	}

	/**
	 * Reads controller.get() again because recreate replaces the activity. It then waits first for
	 * three pager pages and then for all three adapters.
	 */
	private void findTabs() throws Exception {
		library = controller.get();
		final ViewPager pager = (ViewPager) library.findViewById(R.id.viewPager);
		TestSupport.waitFor(() -> pager.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			tabs[i] = (ListView) pager.getChildAt(i).findViewById(R.id.list_library);
		}
		TestSupport.waitFor(() -> tabs[0].getAdapter() != null && tabs[1].getAdapter() != null && tabs[2].getAdapter() != null);
	}

	/**
	 * The ids of the manga a list shows, in order.
	 */
	private static String ids(ListView list) {
		// The ids are joined with single spaces, for example "102 101 103".
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.append(ids.length() > 0 ? " " : "").append(((FavLibAdapter) list.getAdapter()).getItem(i).id);
		}
		return ids.toString();
	}

	/**
	 * Opens the mode from the library's menu in the LibraryActivity it starts, in front of the library.
	 */
	private LibraryActivity startMode(int menuId) {
		// The menu item starts a new LibraryActivity. The library is paused and stopped as it
		// would be once covered, and the mode is built from the captured intent.
		library.onOptionsItemSelected(new RoboMenuItem(menuId));
		controller.pause().stop();
		return Robolectric.buildActivity(LibraryActivity.class, shadowOf(library).getNextStartedActivity()).setup().get();
	}

	private void returnFrom(LibraryActivity mode) {
		assertTrue(mode.isFinishing());
		// Restarting and resuming the library is what makes its tabs reread the stored manga.
		controller.restart().resume();
	}

	@Test
	public void tabsSortByNameRankAndNewest() throws Exception {
		// Paper Lantern Courier (101, rank 12), Beneath the Clockwork Orchard (102, 19), Tidepool
		// Detective Club (103, 5), added in that order
		assertEquals("102 101 103", ids(tabs[0]));
		// Tab 1 sorts by rank, ascending: 5, 12, 19.
		assertEquals("103 101 102", ids(tabs[1]));
		// Tab 2 lists the newest first, the reverse of the order the manga were added.
		assertEquals("103 102 101", ids(tabs[2]));
	}

	@Test
	public void searchModeFiltersByNameUntilClosed() throws Exception {
		LibraryActivity search = startMode(R.id.action_search);
		final ListView list = (ListView) search.findViewById(R.id.list_library_edit);
		TestSupport.waitFor(() -> search.findViewById(R.id.search_bar_layout).getVisibility() == View.VISIBLE);
		((EditText) search.findViewById(R.id.search_bar)).setText("TIDE");
		TestSupport.waitFor(() -> ids(list).equals("103"));
		((EditText) search.findViewById(R.id.search_bar)).setText("");
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		search.findViewById(R.id.close_button).performClick();
		returnFrom(search);
	}

	@Test
	public void editModeDeletesTheSelectedAndTheTabsShowWhatIsLeft() throws Exception {
		LibraryActivity edit = startMode(R.id.action_edit);
		final ListView list = (ListView) edit.findViewById(R.id.list_library_edit);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View decor = edit.getWindow().getDecorView();
		// The edit list is in name order, so position 1 is 102, and deleting it leaves "101 103".
		shadowOf(list).performItemClick(1);
		decor.findViewById(R.id.action_delete).performClick();
		TestSupport.waitFor(() -> ids(list).equals("101 103"));
		decor.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
		returnFrom(edit);
		// After returning, the name tab and the newest tab show only what edit mode left.
		TestSupport.waitFor(() -> ids(tabs[0]).equals("101 103") && ids(tabs[2]).equals("103 101"));

		edit = startMode(R.id.action_edit);
		final ListView all = (ListView) edit.findViewById(R.id.list_library_edit);
		TestSupport.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 2);
		decor = edit.getWindow().getDecorView();
		// Select all followed by delete removes both remaining manga, and the rank tab then
		// reloads empty.
		decor.findViewById(R.id.action_select_all).performClick();
		decor.findViewById(R.id.action_delete).performClick();
		TestSupport.waitFor(() -> all.getAdapter().getCount() == 0);
		decor.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
		returnFrom(edit);
		TestSupport.waitFor(() -> tabs[1].getAdapter().getCount() == 0);
	}

	@Test
	public void recreatedScreensShowTheirListsAndDelete() throws Exception {
		library.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		// The edit mode is recreated straight after setup, so it must rebuild its list and its
		// deleting from the started intent alone.
		ActivityController<LibraryActivity> edit = Robolectric.buildActivity(LibraryActivity.class,
				shadowOf(library).getNextStartedActivity()).setup().recreate();
		final ListView list = (ListView) edit.get().findViewById(R.id.list_library_edit);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		shadowOf(list).performItemClick(1);
		edit.get().getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
		TestSupport.waitFor(() -> ids(list).equals("101 103"));

		// Recreating the library needs findTabs again to bind to the new activity's pager.
		controller.recreate();
		findTabs();
		// the pages are the container's own, not left in the activity's manager
		for (Fragment page : library.getSupportFragmentManager().getFragments()) {
			assertFalse(page instanceof LibraryTab);
		}
		// Deleting 101 directly in the database while the library runs shows that only a stop and
		// restart brings the change in. 102 is already gone, so tab 1 ends with "103".
		new MangaDownloadDAO(library).deleteRow(101);
		controller.pause().stop().restart().resume();
		TestSupport.waitFor(() -> ids(tabs[1]).equals("103"));
	}
}
