/*
 * Tests the in-app browser started from Browse Web. openBrowser waits for the supported sources,
 * types an address, clicks Open and builds WebBrowserActivity from the started intent, keeping its
 * WebView and WebViewClient. The tests call client.onPageFinished themselves to stand for a
 * finished load. One test checks that a page on a supported site offers an add button, which adds
 * the source and brings the catalog forward to reload. The other checks back, forward, the address
 * bar's cancel state and loading a typed address.
 */
package zalrarix.reader.mangameow.activity;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.entry.CatalogEntry;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.Def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
	private WebBrowserActivity browser;
	private WebView webView;
	/**
	 * Taken from the WebView's shadow so page-finished events can be sent by hand.
	 */
	private WebViewClient client;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	// Browse Web loads the supported sites, then "Open" starts the browser on the typed address
	private void openBrowser(String address) throws Exception {
		BrowseWebActivity browseWeb = Robolectric.buildActivity(BrowseWebActivity.class).setup().get();
		TestSupport.waitFor(() -> ApplicationParams.supportedSources != null);
		((EditText) browseWeb.findViewById(R.id.input_website)).setText(address);
		browseWeb.findViewById(R.id.button_open_web_browser).performClick();
		browser = Robolectric.buildActivity(WebBrowserActivity.class, shadowOf(browseWeb).getNextStartedActivity()).setup().get();
		webView = (WebView) browser.findViewById(R.id.web_browser);
		client = shadowOf(webView).getWebViewClient();
	}

	@Test
	public void supportedPageIsAddedAndTheCatalogShowsIt() throws Exception {
		TestSupport.selectSource(RuntimeEnvironment.getApplication(), 2);
		ActivityController<CatalogActivity> catalog = Robolectric.buildActivity(CatalogActivity.class).setup();
		TestSupport.waitFor(() -> ApplicationParams.categoryTab3Entries != null);
		openBrowser("www.kittymanga.example/manga/101");
		// A finished load of a manga page on a supported host shows the add button and titles the
		// browser with that source's name.
		client.onPageFinished(webView, "http://www.kittymanga.example/manga/101");
		View add = browser.findViewById(R.id.add_website);
		assertEquals(View.VISIBLE, add.getVisibility());
		assertEquals("Kitty Manga", browser.getTitle().toString());

		add.performClick();
		// A later load on an unsupported host hides the button as INVISIBLE (not GONE) and clears
		// the title to "".
		client.onPageFinished(webView, "http://other.example/");
		assertEquals(View.INVISIBLE, add.getVisibility());
		assertEquals("", browser.getTitle().toString());
		// After the add, the added source is selected with id 1 and sourceData holds two entries.
		assertEquals(1, ApplicationParams.selectedSource.id);
		assertEquals(2, ApplicationParams.sourceData.size());
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), intent.getComponent().getClassName());
		// The flags are exactly FLAG_ACTIVITY_REORDER_TO_FRONT, so the existing catalog is brought
		// forward instead of a new one being created.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());

		// the catalog comes forward and reloads for the added source
		catalog.pause().stop().restart().start().resume();
		final ListView list = (ListView) catalog.get().findViewById(R.id.listCatalogAll);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3
				&& "Beneath the Clockwork Orchard".equals(((CatalogEntry) list.getAdapter().getItem(0)).n));
		assertEquals("Kitty Manga", catalog.get().getTitle().toString());
		assertFalse(catalog.get().getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE).getBoolean("needToRefreshCatalog", true));
	}

	private void touch(int id) {
		// A single ACTION_DOWN at (0,0) with zero times and meta state, and no UP, triggers the
		// view's touch handling.
		browser.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void backForwardAndAddressBar() throws Exception {
		openBrowser("");
		// an empty address opens a default page
		assertEquals("http://google.com", shadowOf(webView).getLastLoadedUrl());
		ShadowWebView shadow = shadowOf(webView);
		// Two history entries give back and forward somewhere to move. The finished event then
		// puts the current page's address in the bar.
		shadow.pushEntryToHistory("http://a.example/");
		shadow.pushEntryToHistory("http://b.example/");
		client.onPageFinished(webView, "http://b.example/");
		EditText addressBar = (EditText) browser.findViewById(R.id.address_bar);
		assertEquals("http://b.example/", addressBar.getText().toString());

		browser.findViewById(R.id.go_back).performClick();
		assertEquals("http://a.example/", webView.getUrl());
		browser.findViewById(R.id.go_forward).performClick();
		assertEquals("http://b.example/", webView.getUrl());

		// typing in the bar shows Cancel instead of the arrows; Cancel restores the page's address
		touch(R.id.area_focus_edittext);
		assertEquals(View.VISIBLE, browser.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.go_back).getVisibility());
		addressBar.setText("c.example");
		// Cancel discards the typed text, restores the current page's address and shows the arrows
		// again.
		browser.findViewById(R.id.btn_cancel).performClick();
		assertEquals("http://b.example/", addressBar.getText().toString());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.go_back).getVisibility());

		// GO loads the typed address, with http:// added
		touch(R.id.area_focus_edittext);
		addressBar.setText("c.example");
		// Sending IME_ACTION_DONE through onEditorAction triggers the bar's go action. The loaded
		// address gains the scheme but no trailing slash.
		addressBar.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("http://c.example", shadowOf(webView).getLastLoadedUrl());
	}
}
