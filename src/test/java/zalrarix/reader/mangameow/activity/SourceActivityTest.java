/*
 * Tests the source picker opened from the catalog's source menu item. setUp stores three added
 * sources as JSON under "addedSources", selects source 2, starts the catalog and waits for its
 * third tab to load. It then builds SourceActivity from the catalog's start-for-result intent and
 * waits for the list. rows() renders the list as one string with language section rows, starring
 * the row whose view has a background. The tests cover picking a source with a catalog reload and
 * a restart, refresh choosing the default, a screen restored without memory state, and logging of
 * a server error.
 */
package zalrarix.reader.mangameow.activity;

import android.content.Context;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.adapter.CatalogListViewAdapter;
import zalrarix.reader.mangameow.entry.SourceEntry;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.Def;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SourceActivityTest {
	/**
	 * Kept so the catalog can receive the picker's result and later be destroyed.
	 */
	private ActivityController<CatalogActivity> catalog;
	private SourceActivity sources;
	/**
	 * The catalog's start-for-result request. Its intent builds SourceActivity and is passed back
	 * with the result.
	 */
	private ShadowActivity.IntentForResult request;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// added sources: Truyen Meo (vi), Neko Scans (en), Kitty Manga (en); Neko Scans selected
		List<SourceEntry> added = Arrays.asList(TestSupport.source(3), TestSupport.source(2), TestSupport.source(1));
		TestSupport.selectSource(RuntimeEnvironment.getApplication(), 2);
		RuntimeEnvironment.getApplication().getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE).edit()
				.putString("addedSources", new Gson().toJson(added)).commit();
		catalog = Robolectric.buildActivity(CatalogActivity.class).setup();
		// Waiting for the third tab means the catalog finished its first load before the menu
		// click, so any later reload comes from the source change.
		TestSupport.waitFor(() -> ApplicationParams.categoryTab3Entries != null);
		shadowOf(catalog.get()).clickMenuItem(R.id.action_source);
		request = shadowOf(catalog.get()).getNextStartedActivityForResult();
		sources = Robolectric.buildActivity(SourceActivity.class, request.intent).setup().get();
		final ListView list = (ListView) sources.findViewById(R.id.listSource);
		TestSupport.waitFor(() -> list.getAdapter() != null);
	}

	// the rows' names, the marked (selected) row with a star
	private String rows() {
		ListView list = (ListView) sources.findViewById(R.id.listSource);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SourceEntry entry = (SourceEntry) list.getAdapter().getItem(i);
			// Section rows are never starred. Otherwise a non-null background on a freshly
			// inflated row is taken as the selected marker.
			boolean marked = !entry.isSection && list.getAdapter().getView(i, null, list).getBackground() != null;
			rows.append(entry.name).append(marked ? "*|" : "|");
		}
		return rows.toString();
	}

	@Test
	public void choosingAnotherSourceReloadsTheCatalogAndSurvivesARestart() throws Exception {
		assertEquals("Vietnamese|Truyen Meo|English|Neko Scans*|Kitty Manga|", rows());
		((ListView) sources.findViewById(R.id.listSource)).performItemClick(null, 1, 1);
		assertEquals("Vietnamese|Truyen Meo*|English|Neko Scans|Kitty Manga|", rows());
		sources.onBackPressed();
		// Leaving returns result code 2, which is then delivered to the catalog through
		// receiveResult to make it reload.
		assertEquals(2, shadowOf(sources).getResultCode());

		shadowOf(catalog.get()).receiveResult(request.intent, 2, null);
		final ListView list = (ListView) catalog.get().findViewById(R.id.listCatalogNew);
		// The reload is asynchronous. The wait ends when the new list's first entry belongs to the
		// chosen source.
		TestSupport.waitFor(() -> list.getAdapter() != null
				&& "Khu Vườn Trên Mây".equals(((CatalogListViewAdapter) list.getAdapter()).getItem(0).n));
		assertEquals("Truyen Meo", catalog.get().getTitle().toString());

		// a new process restores the choice
		catalog.pause().stop().destroy();
		TestSupport.setUp();
		CatalogActivity restarted = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		assertEquals("Truyen Meo", restarted.getTitle().toString());
		assertEquals(3, ApplicationParams.sourceData.size());
	}

	@Test
	public void refreshSelectsTheDefaultSource() throws Exception {
		// Refresh stars the default source, the last row here. Leaving through the home item also
		// returns code 2 and leaves that source in selectedSource.
		sources.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		assertEquals("Vietnamese|Truyen Meo|English|Neko Scans|Kitty Manga*|", rows());
		sources.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(2, shadowOf(sources).getResultCode());
		assertEquals("Kitty Manga", ApplicationParams.selectedSource.name);
	}

	@Test
	public void aScreenRestoredInANewProcessLetsTheUserPickASource() throws Exception {
		// With both fields null, the screen must load the list by itself. Position 2 is the first
		// row under the second section.
		ApplicationParams.sourceData = null;
		ApplicationParams.selectedSource = null;
		final ListView list = (ListView) Robolectric.buildActivity(SourceActivity.class).setup().get().findViewById(R.id.listSource);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 2, 2);
		assertEquals("Neko Scans", ApplicationParams.selectedSource.name);
	}

	@Test
	public void aServerErrorAfterARestartIsLoggedWithAMessage() throws Exception {
		// the restarted process has no sources in memory or cache, and the server answers 500
		ApplicationParams.sourceData = null;
		// Installs a process-wide ResponseCache that answers only /source.json, with a "500"
		// status line as the header keyed by null and an empty body. Other paths return null and
		// go to the network, and put returns null so nothing is stored. The finally block removes
		// the cache so later tests reach the server.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				return !uri.getPath().equals("/source.json") ? null : new CacheResponse() {
					public Map<String, List<String>> getHeaders() {
						return Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 500 Error"));
					}
					public InputStream getBody() {
						return new ByteArrayInputStream(new byte[0]);
					}
				};
			}
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		try {
			Robolectric.buildActivity(SourceActivity.class).setup();
			// Waits for any entry under the "read http" log tag, the tag the failure is expected
			// to be logged with.
			TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("read http").isEmpty());
		} finally {
			ResponseCache.setDefault(null);
		}
		// a device's Log throws on a null message, ending the load in its catch block
		assertNotNull(ShadowLog.getLogsForTag("read http").get(0).msg);
	}
}
