/*
 * Drives the purchase screen under Robolectric and checks how a purchase attempt changes the
 * stored paid flag and the limits held in ApplicationParams. Each test starts from
 * TestSupport.setUp. buy() opens PurchaseActivity, clicks its buy button and returns the message
 * then shown. IabHelper.recordPurchaseForTest makes the SKU owned before a screen is built, so a
 * later purchase or catalog start sees it. The tests cover a failed purchase, a successful one,
 * the catalog restoring the full version only when the purchase is owned, and the favorite-limit
 * dialog leading to the purchase screen.
 */
package zalrarix.reader.mangameow.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.billing.IabHelper;
import zalrarix.reader.mangameow.data.BookFavoriteDAO;
import zalrarix.reader.mangameow.entry.CatalogEntry;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.Def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
	/**
	 * Product id passed to recordPurchaseForTest before a purchase or restore is expected to
	 * succeed.
	 */
	private static final String SKU = "manga_meow_full_version";
	/**
	 * Shared preferences named by Def.SHARE_REF_NAME, read after each action to see whether
	 * "HAS_USER_PAID" was written.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Builds a fresh PurchaseActivity on each call and requires the buy button to be enabled
	 * before clicking it. The text is read right after the click, so the caller sees only what the
	 * click set synchronously.
	 */
	private String buy() {
		PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		Button buy = (Button) activity.findViewById(R.id.btn_buy);
		assertTrue(buy.isEnabled());
		buy.performClick();
		return ((TextView) activity.findViewById(R.id.tv_purchase_message)).getText().toString();
	}

	@Test
	public void buyThroughTheStandInFailsAndTheAppStaysUnpaid() throws Exception {
		// With nothing recorded the message only has to start with the failure string, since more
		// text may follow it. No paid key may be written, and the favorite limit stays at 5.
		String message = buy();
		assertTrue(message, message.startsWith(RuntimeEnvironment.getApplication().getString(R.string.purchase_failed)));
		assertFalse(prefs.contains("HAS_USER_PAID"));
		assertEquals(5, ApplicationParams.totalFavoriteItem);
	}

	@Test
	public void recordedPurchaseUnlocksTheFullVersionAndTheCatalogRestoresItsLimits() throws Exception {
		// Once the purchase is recorded, buying shows exactly the success string, sets the paid
		// flag to true and raises the download limit to 10000 at once.
		IabHelper.recordPurchaseForTest(SKU);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.purchase_success), buy());
		assertTrue(prefs.getBoolean("HAS_USER_PAID", false));
		assertEquals(10000, ApplicationParams.maxDownloadItem);
		// A fresh TestSupport.setUp followed by a catalog start must still leave all three limits
		// at 10000, so the full version comes back at catalog startup.
		TestSupport.setUp();
		Robolectric.buildActivity(CatalogActivity.class).setup();
		assertEquals(10000, ApplicationParams.maxDownloadItem);
		assertEquals(10000, ApplicationParams.totalFavoriteItem);
		assertEquals(10000, ApplicationParams.totalRecentItem);
	}

	@Test
	public void restoreVersionAtStartGivesTheFullVersionOnlyForAnOwnedPurchase() throws Exception {
		// The first catalog start, with nothing owned, writes no paid key and keeps favorites at
		// 5. After the purchase is recorded, a second start sets the flag.
		Robolectric.buildActivity(CatalogActivity.class).setup();
		assertFalse(prefs.contains("HAS_USER_PAID"));
		assertEquals(5, ApplicationParams.totalFavoriteItem);
		IabHelper.recordPurchaseForTest(SKU);
		Robolectric.buildActivity(CatalogActivity.class).setup();
		assertTrue(prefs.getBoolean("HAS_USER_PAID", false));

		// a sixth favorite is accepted
		BookFavoriteDAO favorites = new BookFavoriteDAO(RuntimeEnvironment.getApplication());
		// Filling five favorites first means the tap on book 102 below is stored only if the limit
		// of 5 was lifted.
		BookDetailActivityTest.storeFavorites(favorites, 5);
		BookDetailActivity detail = BookDetailActivityTest.openFromCatalog(RuntimeEnvironment.getApplication());
		BookDetailActivityTest.summary(detail, R.id.img_link_favorite).performClick();
		assertNotNull(favorites.getBookFavoriteByBookId(102));
	}

	@Test
	public void buyNowAtTheFavoriteLimitOpensTheFullVersion() throws Exception {
		// A favorite limit of 0 makes the first tap on the favorite icon hit the limit and show
		// the dialog with the buy-now button. The source and a catalog entry (id 101) are set by
		// hand so the detail screen can load without the catalog.
		ApplicationParams.totalFavoriteItem = 0;
		ApplicationParams.selectedSource = TestSupport.source(1);
		ApplicationParams.selectedCatalog = new CatalogEntry();
		ApplicationParams.selectedCatalog.i = 101;
		ApplicationParams.selectedCatalog.n = "manga";
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class).setup().get();
		// The favorite icon only appears after the detail loads asynchronously, so the click has
		// to wait for it.
		TestSupport.waitFor(() -> detail.findViewById(R.id.img_link_favorite) != null);
		detail.findViewById(R.id.img_link_favorite).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnBuyNow).performClick();
		// The buy-now button must start PurchaseActivity, checked through the next intent the
		// detail screen started.
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), started.getComponent().getClassName());
	}
}
