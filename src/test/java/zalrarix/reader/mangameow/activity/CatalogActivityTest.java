/*
 * Checks that when a source is already selected, launching CatalogActivity titles itself after
 * that source and fills the catalog list. Source 1 is selected through TestSupport before the
 * activity is built, and the test waits because the list is loaded after setup returns.
 */
package zalrarix.reader.mangameow.activity;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.adapter.CatalogListViewAdapter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void launcherShowsTheSelectedSourcesCatalog() throws Exception {
		TestSupport.selectSource(RuntimeEnvironment.getApplication(), 1);
		final CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listCatalogAll);
		// Both conditions are needed: the list becomes visible and gets its adapter only once the
		// catalog has loaded, so reading items earlier would fail.
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		CatalogListViewAdapter adapter = (CatalogListViewAdapter) list.getAdapter();
		assertEquals("Kitty Manga", activity.getTitle().toString());
		// Source 1's catalog holds three entries, and the first row is the one named here.
		assertEquals(3, adapter.getCount());
		assertEquals("Beneath the Clockwork Orchard", adapter.getItem(0).n);
	}
}
