/*
 * Builds MainMenu inside a plain Activity and checks its ListView: seven rows whose labels, icons
 * and click targets follow TITLES and SCREENS in order. The last row must turn GONE once the
 * HAS_USER_PAID preference is set.
 */
package zalrarix.reader.mangameow.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.activity.CatalogActivity;
import zalrarix.reader.mangameow.activity.DownloadingActivity;
import zalrarix.reader.mangameow.activity.FavoriteActivity;
import zalrarix.reader.mangameow.activity.LibraryActivity;
import zalrarix.reader.mangameow.activity.PurchaseActivity;
import zalrarix.reader.mangameow.activity.RecentActivity;
import zalrarix.reader.mangameow.activity.SettingActivity;
import zalrarix.reader.mangameow.util.Def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * SCREENS and TITLES are parallel arrays: the row with title i must open screen i.
	 */
	private static final Class<?>[] SCREENS = {CatalogActivity.class, FavoriteActivity.class, LibraryActivity.class,
			RecentActivity.class, DownloadingActivity.class, SettingActivity.class, PurchaseActivity.class};
	private static final int[] TITLES = {R.string.menu_catalog, R.string.menu_favorite, R.string.menu_library,
			R.string.menu_recent, R.string.menu_downloading, R.string.menu_setting, R.string.menu_purchase};

	/**
	 * JUnit makes a new test instance for each test method, so every test gets a fresh host
	 * activity.
	 */
	private Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	private ListView showMenu() {
		MainMenu menu = new MainMenu(host, null);
		host.setContentView(menu);
		return (ListView) menu.findViewById(R.id.listMenu);
	}

	@Test
	public void menuIsBuiltFromTheMenuResourceAndEachItemOpensItsScreen() {
		ListView list = showMenu();
		ListAdapter adapter = list.getAdapter();
		assertEquals(TITLES.length, adapter.getCount());
		for (int i = 0; i < TITLES.length; i++) {
			SlideMenuItem item = (SlideMenuItem) adapter.getItem(i);
			assertEquals(host.getString(TITLES[i]), item.getLabel());
			assertNotNull(item.getIcon());
			assertEquals(View.VISIBLE, adapter.getView(i, null, list).getVisibility());
			// getNextStartedActivity removes the intent it returns, so each pass of the loop reads
			// only the activity its own click started.
			shadowOf(list).performItemClick(i);
			assertEquals(SCREENS[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void paidUsersDoNotSeeTheLastItem() {
		// The flag is written before showMenu builds the menu, which is when the test relies on it
		// being read.
		host.getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE).edit().putBoolean("HAS_USER_PAID", true).commit();
		ListView list = showMenu();
		// The paid flag hides the purchase row through its view's visibility: the adapter still
		// serves index 6, while settings at index 5 stays shown.
		assertEquals(View.VISIBLE, list.getAdapter().getView(5, null, list).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(6, null, list).getVisibility());
	}
}
