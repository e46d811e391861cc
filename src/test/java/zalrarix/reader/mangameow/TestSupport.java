/*
 * Shared static helpers, tied together by the JVM system property mangameow.server. setUp starts a
 * CatalogServer only when that property is unset and clears the ApplicationParams statics a test
 * may have changed. source and selectSource read /source.json from that server. waitFor drives the
 * Robolectric main looper while background work posts its results.
 */
package zalrarix.reader.mangameow;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import zalrarix.reader.mangameow.billing.IabHelper;
import zalrarix.reader.mangameow.entry.SourceEntry;
import zalrarix.reader.mangameow.entry.SourceResponse;
import zalrarix.reader.mangameow.stubserver.CatalogServer;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.Def;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in catalog server, a clean app state, and waiting for the work the
 * app does off the main thread.
 */
public final class TestSupport {

	/**
	 * Starts the stand-in server once per run (unless mangameow.server names one already) and
	 * resets the state the app keeps in static fields.
	 */
	public static void setUp() throws Exception {
		// The property survives between tests in the same JVM, so one server serves every test,
		// and main in LaunchApp can set it first.
		if (System.getProperty("mangameow.server") == null) {
			System.setProperty("mangameow.server", CatalogServer.start(0).getBaseUrl());
		}
		ApplicationParams.categoryTab1Entries = null;
		ApplicationParams.categoryTab2Entries = null;
		ApplicationParams.categoryTab3Entries = null;
		// genresFilter is cleared in place, not set to null; the limits below go back to 5, the
		// value the favorite limit test fills up to.
		ApplicationParams.genresFilter.clear();
		ApplicationParams.selectedCatalogStatus = 0;
		ApplicationParams.selectedSource = null;
		ApplicationParams.pendingSource = null;
		ApplicationParams.sourceData = null;
		ApplicationParams.supportedSources = null;
		ApplicationParams.selectedCatalog = null;
		ApplicationParams.selectedManga = null;
		ApplicationParams.isCatalogCallBrowseWeb = false;
		ApplicationParams.maxDownloadItem = 5;
		ApplicationParams.totalFavoriteItem = 5;
		ApplicationParams.totalRecentItem = 5;
		IabHelper.clearPurchasesForTest();
	}

	public static String serverUrl() {
		return System.getProperty("mangameow.server");
	}

	/**
	 * The server's source with that id.
	 */
	public static SourceEntry source(int id) throws Exception {
		// Fetched again on every call, with nothing cached; a missing id throws AssertionError,
		// which fails the calling test.
		SourceResponse response = new Gson().fromJson(
				new InputStreamReader(new URL(serverUrl() + "/source.json").openStream(), "UTF-8"), SourceResponse.class);
		for (SourceEntry source : response.source) {
			if (source.id == id) {
				return source;
			}
		}
		throw new AssertionError("no source " + id);
	}

	/**
	 * Saves the source as added and selected, as Browse Web does.
	 */
	public static SourceEntry selectSource(Context context, int id) throws Exception {
		SourceEntry source = source(id);
		ArrayList<SourceEntry> added = new ArrayList<SourceEntry>();
		added.add(source);
		Gson gson = new Gson();
		// commit() writes synchronously, so an activity built right after this call reads the new
		// "selectedSource" and "addedSources" values; ApplicationParams.selectedSource is left for
		// the caller to set.
		context.getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE).edit()
				.putString("selectedSource", gson.toJson(source))
				.putString("addedSources", gson.toJson(added)).commit();
		return source;
	}

	/**
	 * Runs the main looper until the condition holds (background work posts its results there).
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked first, so one that already holds skips the loop; otherwise up
		// to 400 rounds of 25 ms, about 10 seconds, pass before the assertion fails.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One more idle runs work posted after the last check, so waitFor(() -> true) just drains
		// the main looper once.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not met in time", condition.call());
	}
}
