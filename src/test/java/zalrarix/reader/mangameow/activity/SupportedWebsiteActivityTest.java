/*
 * Opens the supported-website list from Browse Web once the supported sources have loaded. It
 * checks that sources appear under language header rows in a fixed order and that tapping a header
 * opens no dialog. It also checks that confirming the dialog for a source copies that source's
 * address to the clipboard.
 */
package zalrarix.reader.mangameow.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.entry.SourceEntry;
import zalrarix.reader.mangameow.util.ApplicationParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportedWebsiteActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void sitesGroupedByLanguageAndATapCopiesTheUrl() throws Exception {
		BrowseWebActivity browseWeb = Robolectric.buildActivity(BrowseWebActivity.class).setup().get();
		// The list button relies on ApplicationParams.supportedSources, which loads
		// asynchronously.
		TestSupport.waitFor(() -> ApplicationParams.supportedSources != null);
		browseWeb.findViewById(R.id.button_list_supported_websites).performClick();
		SupportedWebsiteActivity activity = Robolectric.buildActivity(SupportedWebsiteActivity.class,
				shadowOf(browseWeb).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_sources);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(((SourceEntry) list.getAdapter().getItem(i)).name).append('|');
		}
		// Header rows are items too, so indexes 0 and 3 are headers and 1, 2 and 4 are sources.
		assertEquals("English|Kitty Manga|Neko Scans|Vietnamese|Truyen Meo|", rows.toString());

		// a header does nothing
		list.performItemClick(null, 3, 3);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Index 4 is the only source under the second header. Its dialog's positive button copies
		// the address.
		list.performItemClick(null, 4, 4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The clipboard is read only after one TestSupport.waitFor pass, with a condition that
		// holds at once.
		TestSupport.waitFor(() -> true);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("truyenmeo.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
