/*
 * Robolectric tests of the Browse Web screen as a first start reaches it. setUp launches
 * CatalogActivity with no source chosen, captures the BrowseWebActivity intent it starts, and
 * builds the screen from that intent, so every test begins there. The tests type into the website
 * field and check three things: what the add and open buttons start, what add writes into
 * ApplicationParams, and that both the home arrow and the back key finish and start the catalog.
 */
package zalrarix.reader.mangameow.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.adapter.CatalogListViewAdapter;
import zalrarix.reader.mangameow.util.ApplicationParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseWebActivityTest {
	/**
	 * Kept as a controller rather than the bare activity, so the first test can drive this same
	 * catalog through stop and restart after Browse Web sends it back.
	 */
	private ActivityController<CatalogActivity> catalog;
	private BrowseWebActivity browseWeb;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// first start: no source yet, the catalog opens Browse Web
		catalog = Robolectric.buildActivity(CatalogActivity.class).setup();
		Intent intent = shadowOf(catalog.get()).getNextStartedActivity();
		assertEquals(BrowseWebActivity.class.getName(), intent.getComponent().getClassName());
		// The catalog's own launch must raise ApplicationParams.isCatalogCallBrowseWeb, and this
		// is checked before Browse Web is built from the captured intent.
		assertTrue(ApplicationParams.isCatalogCallBrowseWeb);
		browseWeb = Robolectric.buildActivity(BrowseWebActivity.class, intent).setup().get();
		// No test runs until ApplicationParams.supportedSources is non-null, because the
		// typed-site tests depend on the sites being loaded.
		TestSupport.waitFor(() -> ApplicationParams.supportedSources != null);
	}

	/**
	 * Sets the text but does not click, and returns the add button. performClick returns true only
	 * when a click listener ran, so callers can assert whether add accepted the text.
	 */
	private View typeSite(String text) {
		((EditText) browseWeb.findViewById(R.id.input_website)).setText(text);
		return browseWeb.findViewById(R.id.button_add_website);
	}

	@Test
	public void typedSupportedSiteIsAddedSelectedAndShownInTheCatalog() throws Exception {
		View add = typeSite("nekoscans.example");
		assertTrue(add.performClick());
		Intent back = shadowOf(browseWeb).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), back.getComponent().getClassName());
		// The typed site becomes the selected source with id 2, and it is the only entry in
		// sourceData.
		assertEquals(2, ApplicationParams.selectedSource.id);
		assertEquals(1, ApplicationParams.sourceData.size());

		// Cycling the kept catalog back to the foreground makes it load the newly selected source:
		// its title and its first catalog row.
		catalog.pause().stop().restart().start().resume();
		final ListView list = (ListView) catalog.get().findViewById(R.id.listCatalogAll);
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals("Neko Scans", catalog.get().getTitle().toString());
		assertEquals("Harbor Street Relay", ((CatalogListViewAdapter) list.getAdapter()).getItem(0).n);
		// the next start restores the added and selected site
		TestSupport.setUp();
		assertEquals("Neko Scans", Robolectric.buildActivity(CatalogActivity.class).setup().get().getTitle().toString());
		assertEquals(1, ApplicationParams.sourceData.size());
	}

	@Test
	public void textMatchingNoSiteKeepsAddDisabled() {
		// Only an exact site matches. A longer host and a bare prefix both leave add without a
		// listener, and selectedSource stays null.
		assertFalse(typeSite("nekoscans.example.org").performClick());
		assertFalse(typeSite("neko").performClick());
		assertEquals(null, ApplicationParams.selectedSource);
	}

	@Test
	public void openShowsTheTypedAddressInTheWebBrowser() {
		((EditText) browseWeb.findViewById(R.id.input_website)).setText("truyenmeo.example/list");
		browseWeb.findViewById(R.id.button_open_web_browser).performClick();
		Intent intent = shadowOf(browseWeb).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
		WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
		assertEquals("http://truyenmeo.example/list", shadowOf((WebView) web.findViewById(R.id.web_browser)).getLastLoadedUrl());
	}

	@Test
	public void backArrowAndBackKeyReturnToTheCatalog() {
		browseWeb.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(browseWeb.isFinishing());
		assertEquals(CatalogActivity.class.getName(), shadowOf(browseWeb).getNextStartedActivity().getComponent().getClassName());

		// A Browse Web built without the catalog's intent still returns to the catalog on back.
		BrowseWebActivity again = Robolectric.buildActivity(BrowseWebActivity.class).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertEquals(CatalogActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
