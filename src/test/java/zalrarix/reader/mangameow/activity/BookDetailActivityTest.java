/*
 * Robolectric tests of BookDetailActivity against sources 1 and 2 of the catalog server.
 * openFromCatalog drives CatalogActivity to start the detail screen as a row tap does, then waits
 * for the summary page. summary finds views inside that page. The tests check the summary fields,
 * the website and favorite icons, the dialog shown at the favorite limit, the chapters tab and its
 * reader launch, and the error shown when the server does not serve a manga.
 */
package zalrarix.reader.mangameow.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.data.BookFavoriteDAO;
import zalrarix.reader.mangameow.entry.BookFavoriteDb;
import zalrarix.reader.mangameow.entry.CatalogEntry;
import zalrarix.reader.mangameow.util.ApplicationParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Static state, including totalFavoriteItem = 5, is reset before each test by TestSupport.setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** Taps the catalog's first row (ALL tab: "Beneath the Clockwork Orchard", id 102) and opens the detail it starts. */
	static BookDetailActivity openFromCatalog(Application app) throws Exception {
		TestSupport.selectSource(app, 1);
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		final ListView list = (ListView) catalog.findViewById(R.id.listCatalogAll);
		// Waits until the ALL list is shown with an adapter, which happens only after the catalog
		// has loaded.
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		// The row view comes from the adapter, so the click does not depend on the list having
		// laid out its children; the detail is then built from the intent the catalog started.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
				shadowOf(catalog).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> summary(detail, R.id.img_link_favorite) != null);
		return detail;
	}

	/** The summary tab's view (null until shown); the chapter rows hold views of the same ids. */
	static View summary(BookDetailActivity detail, int viewId) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager holds one child per created page; the summary page is the one with a
			// favorite icon, and the wanted id is looked up only inside it.
			if (pager.getChildAt(i).findViewById(R.id.img_link_favorite) != null) {
				return pager.getChildAt(i).findViewById(viewId);
			}
		}
		return null;
	}

	/** Stores that many favorites (ids 1 to count). */
	static void storeFavorites(BookFavoriteDAO favorites, int count) {
		// Ids start at 1, so for a count below 102 none of them is manga 102, which the tests
		// open.
		for (int id = 1; id <= count; id++) {
			BookFavoriteDb row = new BookFavoriteDb();
			row.setBookId(id);
			row.setBookContent("{}");
			favorites.createBookFavorite(row);
		}
	}

	static ListView chapters(BookDetailActivity detail) {
		return (ListView) detail.findViewById(R.id.list_chapter);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void catalogRowOpensTheFetchedMangasSummary() throws Exception {
		BookDetailActivity detail = openFromCatalog(app);
		// Both the fetched response and ApplicationParams.selectedManga point at manga 102.
		assertEquals(102, detail.mangaResponse.mangaDetail.id);
		assertEquals(102, ApplicationParams.selectedManga.id);
		assertEquals("Beneath the Clockwork Orchard", text(summary(detail, R.id.tv_titile)));
		assertEquals("Tobias Renn", text(summary(detail, R.id.label_author)));
		assertEquals("4", text(summary(detail, R.id.tv_total_chapter)));
		assertEquals("19", text(summary(detail, R.id.tv_rank_number)));
		assertEquals("Completed", text(summary(detail, R.id.tv_status)));
		assertEquals("Drama, Mystery", text(summary(detail, R.id.tv_category)));
		assertEquals("Two siblings search the tunnels under a mechanical orchard for their missing uncle.",
				text(summary(detail, R.id.tv_description)));
		final ImageView cover = (ImageView) summary(detail, R.id.img_bookdetail_thumb);
		// The cover loads in the background, so the test waits for a drawable before going on.
		TestSupport.waitFor(() -> cover.getDrawable() != null);

		summary(detail, R.id.img_link_website).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The website icon starts an ACTION_VIEW intent carrying the manga's page URL.
		assertEquals("http://www.kittymanga.example/manga/102", web.getDataString());
	}

	@Test
	public void mangaNotServedShowsAnErrorAndNoTabs() throws Exception {
		// Only the static field is set, and source 2 does not serve manga 101, so the load fails.
		ApplicationParams.selectedSource = TestSupport.source(2);
		ApplicationParams.selectedCatalog = new CatalogEntry();
		ApplicationParams.selectedCatalog.i = 101;
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.message_cannot_load_manga), ShadowToast.getTextOfLatestToast());
		assertNull(detail.mangaResponse);
		// Without a response no adapter is set, so neither the summary nor the chapters page
		// exists.
		assertNull(((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter());
	}

	@Test
	public void favoriteIconAddsThenRemovesTheManga() throws Exception {
		BookDetailActivity detail = openFromCatalog(app);
		View favorite = summary(detail, R.id.img_link_favorite);
		BookFavoriteDAO favorites = new BookFavoriteDAO(app);
		favorite.performClick();
		assertEquals(app.getString(R.string.message_add_favorite_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, favorites.getCountFavorites());
		assertNotNull(favorites.getBookFavoriteByBookId(102));
		// The same icon toggles: the first click stores 102, and the second click removes it
		// again.
		favorite.performClick();
		assertEquals(app.getString(R.string.message_unfavorite_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, favorites.getCountFavorites());
	}

	@Test
	public void favoriteAtTheLimitAddsNothingAndOffersThePurchase() throws Exception {
		BookFavoriteDAO favorites = new BookFavoriteDAO(app);
		// Fills the favorites up to the limit before the detail opens.
		storeFavorites(favorites, ApplicationParams.totalFavoriteItem);
		BookDetailActivity detail = openFromCatalog(app);
		summary(detail, R.id.img_link_favorite).performClick();
		// At the limit the click stores nothing and shows the full-version dialog instead, whose
		// Buy Now button opens PurchaseActivity.
		assertNull(favorites.getBookFavoriteByBookId(102));
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = (TextView) dialog.findViewById(android.R.id.title);
		assertEquals(app.getString(R.string.full_version_required), text(title));
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(app.getString(R.string.message_max_favorite), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
		dialog.findViewById(R.id.btnBuyNow).performClick();
		assertEquals(PurchaseActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chaptersTabListsNewestFirstAndOpensTheTappedOne() throws Exception {
		BookDetailActivity detail = openFromCatalog(app);
		// The sliding_tabs view's first child is the TabStrip, whose children are the tabs; a
		// click on tab 1 sets the pager to page 1 through the shared click listener.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.sliding_tabs)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPager)).getCurrentItem());
		ListView chapters = chapters(detail);
		assertEquals(4, chapters.getAdapter().getCount());
		View row = chapters.getAdapter().getView(0, null, chapters);
		assertEquals("Chapter 4: Harvest", text(row.findViewById(R.id.tv_titile)));
		// Row 1 of the newest-first list is the third of four chapters, so the reader gets index
		// 2, counted from the oldest, and its title shows (3/4).
		chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 0);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("ChapterIndex", -1));
		ReaderViewPagerActivity reader = Robolectric.buildActivity(ReaderViewPagerActivity.class, intent).setup().get();
		assertEquals("Chapter 3: Gearlight (3/4)", reader.getTitle().toString());
	}
}
