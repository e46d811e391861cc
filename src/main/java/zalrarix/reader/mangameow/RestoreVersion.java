/*
 * Restores the full-version entitlement from in-app billing. restoreVersion saves the context in a
 * static field, creates an IabHelper and starts its asynchronous setup. On success it queries the
 * owned items, and mGotInventoryListener looks for one fixed product. When it is found,
 * saveDataFullversion raises the download, favourite and recent limits in both ApplicationParams
 * and shared preferences. mContext must be set before the listener fires, which is why
 * restoreVersion stores it first.
 */
package zalrarix.reader.mangameow;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import zalrarix.reader.mangameow.billing.IabHelper;
import zalrarix.reader.mangameow.billing.IabResult;
import zalrarix.reader.mangameow.billing.Inventory;
import zalrarix.reader.mangameow.billing.Purchase;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.Def;

public class RestoreVersion {
    /**
     * Holds the last context passed to restoreVersion and is read later by the inventory listener;
     * a second call replaces it.
     */
    private static Context mContext;
	private static String TAG="RestoreVersion";
	// Listener that's called when we finish querying the items and
	// subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    @Override
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        Log.d(TAG, "Query inventory finished.");

	        // Is it a failure?
	        if (result.isFailure()) {
	            // A failed query returns without writing anything, so the stored limits stay
	            // unchanged.
	            return;
	        }

	        String SKU_MANGA = "manga_meow_full_version";	      

	        Purchase gasPurchase = inventory.getPurchase(SKU_MANGA);

	        // Do we have the full version?
	        if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
	            // A throwaway instance is enough, because saveDataFullversion uses no instance
	            // state.
	            new RestoreVersion().saveDataFullversion(mContext);
	        } else {
	            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
	        }
	    }
	};
	public static void restoreVersion(Context context){
		mContext=context;
	        String base64EncodedPublicKey =
	        		"YOUR_BASE64_ENCODED_PUBLIC_KEY";

	     // Create the helper, passing it our context and the public key to verify signatures with
	        Log.d(TAG, "Creating IAB helper.");
	        final IabHelper mHelper = new IabHelper(context, base64EncodedPublicKey);

	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        Log.d(TAG, "Starting setup.");
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            @Override
	            public void onIabSetupFinished(IabResult result) {
	                Log.d(TAG, "Setup finished.");

	                // When setup fails no inventory query is made and nothing else happens.
	                if (!result.isSuccess()) {
	                    return;
	                }               

	                // IAB is set up; query the inventory of owned items.
	                Log.d(TAG, "Setup successful. Querying inventory.");
	                mHelper.queryInventoryAsync(mGotInventoryListener);
	            }
	        });
	    }
	static boolean verifyDeveloperPayload(Purchase p) {
	    p.getDeveloperPayload();

	    // The developer payload is not verified.
	    return true;
	}
	public void saveDataFullversion(Context context){
		// Mode 0 is Context.MODE_PRIVATE.
		final SharedPreferences.Editor spe= context.getSharedPreferences(Def.SHARE_REF_NAME, 0).edit();
		// The static fields change the limits for the running process, while the preference keys
		// below keep them for later launches.
		ApplicationParams.maxDownloadItem=10000;
		ApplicationParams.totalFavoriteItem=10000;
		ApplicationParams.totalRecentItem=10000;
		spe.putInt("MaxDownloadItem", ApplicationParams.maxDownloadItem);
		spe.putInt("TotalFavoriteItem", 10000);
		spe.putInt("TotalRecentItem", 10000);
		spe.putBoolean("HAS_USER_PAID", true);
		// commit writes synchronously; its boolean result is ignored.
		spe.commit();
	}
}
