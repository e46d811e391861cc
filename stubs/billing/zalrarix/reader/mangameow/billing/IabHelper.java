/*
 * Stand-in for Google Play in-app billing, made for this project: no store is reached and nothing
 * is paid. Setup succeeds, the inventory holds no purchase, and a purchase flow fails as unpaid,
 * unless a test has recorded a purchase with recordPurchaseForTest. No key is made or checked.
 */
package zalrarix.reader.mangameow.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing helper with the calls the app makes: setup, inventory query and purchase flow.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// purchases recorded by tests, by SKU; the app never adds to it
	private static final Map<String, Purchase> recordedPurchases = new HashMap<String, Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * Test use only: makes the store answer as if the SKU had been bought.
	 */
	public static void recordPurchaseForTest(String sku) {
		recordedPurchases.put(sku, new Purchase(sku, ""));
	}

	/**
	 * Test use only: forgets the purchases recorded by tests.
	 */
	public static void clearPurchasesForTest() {
		recordedPurchases.clear();
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Answers at once on the calling thread; Play billing's IabHelper calls back only after
		// binding to the billing service.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(new HashMap<String, Purchase>(recordedPurchases)));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		// Answers within this call and ignores requestCode and developerPayload; the real helper
		// opens a purchase screen and reports through handleActivityResult.
		Purchase purchase = recordedPurchases.get(sku);
		if (purchase == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing unavailable: nothing was bought."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
		}
	}
}
