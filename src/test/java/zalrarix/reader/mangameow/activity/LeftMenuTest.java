/*
 * Walks every screen that hosts the left drawer menu. It checks that each screen shows seven rows
 * with the right labels, that only its own row has the checked background, and that clicking the
 * following row starts the next screen. SCREENS and TITLES are parallel arrays in menu order, so
 * index s is both a screen and that screen's own row.
 */
package zalrarix.reader.mangameow.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {
	/**
	 * The order must match the menu rows: Catalog is row 0 and Favorites row 1, the row
	 * openFromLeftMenu uses.
	 */
	private static final Class<?>[] SCREENS = {CatalogActivity.class, FavoriteActivity.class, LibraryActivity.class,
			RecentActivity.class, DownloadingActivity.class, SettingActivity.class, PurchaseActivity.class};
	private static final int[] TITLES = {R.string.menu_catalog, R.string.menu_favorite, R.string.menu_library,
			R.string.menu_recent, R.string.menu_downloading, R.string.menu_setting, R.string.menu_purchase};

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenListsTheMenuHighlightsItselfAndOpensTheNextScreen() throws Exception {
		for (int s = 0; s < SCREENS.length; s++) {
			Activity screen = Robolectric.buildActivity((Class<Activity>) SCREENS[s]).setup().get();
			// Drains any activity the screen starts on creation, such as the catalog opening
			// Browse Web when no source is set, so the later check sees only the menu click.
			shadowOf(screen).getNextStartedActivity();
			ListView menu = (ListView) screen.findViewById(R.id.left_drawer_menu);
			assertEquals(SCREENS.length, menu.getAdapter().getCount());
			for (int i = 0; i < TITLES.length; i++) {
				// A null convertView gives each row a fresh view, so the backgrounds checked
				// belong to that position alone.
				View row = menu.getAdapter().getView(i, null, menu);
				assertEquals(screen.getString(TITLES[i]), ((TextView) row.findViewById(R.id.menu_label)).getText().toString());
				if (i == s) {
					assertEquals(screen.getResources().getColor(R.color.left_menu_checked),
							((ColorDrawable) row.getBackground()).getColor());
				} else {
					// The failure message names the screen and the row whose background is wrongly
					// set.
					assertNull(SCREENS[s].getSimpleName() + " row " + i, row.getBackground());
				}
			}
			// The index wraps: from the seventh screen, s = 6, next is (6 + 1) % 7 = 0, so the
			// walk ends by opening the catalog.
			int next = (s + 1) % SCREENS.length;
			shadowOf(menu).performItemClick(next);
			assertEquals(SCREENS[next].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
