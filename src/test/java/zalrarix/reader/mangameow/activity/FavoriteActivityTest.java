/*
 * Tests the Favorites screen. A fetched manga is favorited from its detail, the screen is reached
 * from the catalog's left menu and lists that manga, and tapping the row opens the detail, where a
 * second tap on the icon unfavorites it. openFromLeftMenu and tapRow are static and
 * package-visible so other screens' tests can reuse them. Each follows the intent started by a tap
 * and builds the next activity from it. A second test writes favorites straight through
 * BookFavoriteDAO to cover detail JSON with empty or absent author and genre.
 */
package zalrarix.reader.mangameow.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.adapter.FavLibAdapter;
import zalrarix.reader.mangameow.data.BookFavoriteDAO;
import zalrarix.reader.mangameow.entry.BookFavoriteDb;
import zalrarix.reader.mangameow.util.ApplicationParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** Opens the screen at that row of the catalog's left menu and waits for its list. */
	static <T extends Activity> T openFromLeftMenu(Class<T> screen, int row) throws Exception {
		// A new catalog is built on each call. The drawer opens without animation so its menu rows
		// can be inflated and clicked at once.
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		((DrawerLayout) catalog.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		ListView menu = (ListView) catalog.findViewById(R.id.left_drawer_menu);
		// The row index serves as both the position and the id of the click.
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		Intent intent = shadowOf(catalog).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list_items);
		// The adapter may not be set when setup returns, so callers get the screen only once its
		// list is ready.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return activity;
	}

	/** Taps the row of the screen's list and opens the detail it starts, waiting for its tabs. */
	static BookDetailActivity tapRow(Activity screen, int row) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.list_items);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// Rows on these screens start the detail with IsRecent set to true.
		assertTrue(intent.getBooleanExtra("IsRecent", false));
		final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		// shown at once, not fetched
		assertSame(ApplicationParams.selectedManga, detail.mangaResponse.mangaDetail);
		TestSupport.waitFor(() -> BookDetailActivityTest.chapters(detail) != null);
		return detail;
	}

	@Test
	public void favoritesListTheStoredMangaAndOpenItsDetailAsFavorite() throws Exception {
		BookDetailActivity fetched = BookDetailActivityTest.openFromCatalog(app);
		// Tapping the favorite icon on a fetched detail stores the manga as a favorite.
		BookDetailActivityTest.summary(fetched, R.id.img_link_favorite).performClick();

		// Row 1 of the left menu is Favorites, matching the order in LeftMenuTest.
		FavoriteActivity favorites = openFromLeftMenu(FavoriteActivity.class, 1);
		FavLibAdapter adapter = (FavLibAdapter) ((ListView) favorites.findViewById(R.id.list_items)).getAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("Beneath the Clockwork Orchard", adapter.getItem(0).name);

		BookDetailActivity detail = tapRow(favorites, 0);
		assertEquals("Beneath the Clockwork Orchard", detail.getTitle().toString());
		// On the detail opened from Favorites the same icon now unfavorites: the toast confirms it
		// and no favorites remain.
		BookDetailActivityTest.summary(detail, R.id.img_link_favorite).performClick();
		assertEquals(app.getString(R.string.message_unfavorite_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new BookFavoriteDAO(app).getCountFavorites());
	}

	@Test
	public void mangaWithNoAuthorOrGenreShowsItsRowAndSummary() throws Exception {
		// Favorite 1 has an author and 4 chapters but no genre key. Favorite 2 has empty author
		// and genre arrays and 7 chapters.
		String[] fields = {"\"author\":[{\"name\":\"Ann\"}],\"num_chapter\":4", "\"author\":[],\"genre\":[],\"num_chapter\":7"};
		for (int id = 1; id <= 2; id++) {
			BookFavoriteDb favorite = new BookFavoriteDb();
			favorite.setBookId(id);
			// For example, id 2 gives
			// {"manga-detail":{"id":2,"name":"M","author":[],"genre":[],"num_chapter":7}}.
			favorite.setBookContent("{\"manga-detail\":{\"id\":" + id + ",\"name\":\"M\"," + fields[id - 1] + "}}");
			new BookFavoriteDAO(app).createBookFavorite(favorite);
		}
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		final ListView list = (ListView) favorites.findViewById(R.id.list_items);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0's view is passed back as convertView for row 1. Seeing "7" proves the adapter
		// rebinds a reused view and does not keep row 0's value of 4.
		list.getAdapter().getView(1, row, list);
		assertEquals("7", ((TextView) row.findViewById(R.id.tv_total_chapter)).getText().toString());
		BookDetailActivity detail = tapRow(favorites, 1);
		// An empty genre array leaves the category text empty.
		assertEquals("", ((TextView) BookDetailActivityTest.summary(detail, R.id.tv_category)).getText().toString());
	}
}
