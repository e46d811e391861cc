/*
 * Tests the settings list. Row 0 shows the size of the folder from Util.getCacheDir, and rows 1 to
 * 4 start a feedback email, the about page, the store rating page and a full reset. open() builds
 * the activity and keeps its controller and list. appFolderHolds() sizes a file in the folder, and
 * storageShows() cycles pause and resume and waits for the new size text. External storage is
 * marked mounted in setUp, before any activity is built.
 */
package zalrarix.reader.mangameow.activity;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.data.DatabaseHelper;
import zalrarix.reader.mangameow.entry.SourceEntry;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.DefUrl;
import zalrarix.reader.mangameow.util.Util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Kept so storageShows can pause and resume the same activity instance.
	 */
	private ActivityController<SettingActivity> controller;
	private SettingActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private void open() {
		controller = Robolectric.buildActivity(SettingActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.list_settings);
	}

	private String row(int position, int textId) {
		// Passing a null convertView inflates a fresh row each call, so the text reflects the
		// adapter's current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	// the app folder holding one file of that many bytes (a sparse file, so no disk is used)
	private void appFolderHolds(long bytes) throws Exception {
		// Always the same file name, so a later call within one test replaces the earlier size
		// instead of adding to it.
		File dir = Util.getCacheDir();
		dir.mkdirs();
		RandomAccessFile file = new RandomAccessFile(new File(dir, "size.bin"), "rw");
		file.setLength(bytes);
		file.close();
	}

	private void storageShows(final String size) throws Exception {
		// A pause and resume cycle makes the screen compute the size again. The text then changes
		// asynchronously, so it is polled until it matches.
		controller.pause().resume();
		TestSupport.waitFor(() -> row(0, android.R.id.text2).equals(size));
	}

	@Test
	public void storageUsedShowsTheAppFolderSize() throws Exception {
		// 1572864 bytes is 1.5 × 1024 × 1024, shown with two decimals as "1.50 Mb".
		appFolderHolds(1572864);
		open();
		assertEquals(activity.getString(R.string.storage_used_label), row(0, android.R.id.text1));
		TestSupport.waitFor(() -> row(0, android.R.id.text2).equals("1.50 Mb"));
	}

	@Test
	public void storageSizeKeepsTheSmallerUnitUpToExactly1024() throws Exception {
		open();
		TestSupport.waitFor(() -> row(0, android.R.id.text2).equals("0 byte"));
		appFolderHolds(1024);
		storageShows("1024 bytes");
		appFolderHolds(1025);
		storageShows("1.00 Kb");
		appFolderHolds(1024L * 1024);
		storageShows("1024.00 Kb");
		appFolderHolds(1536L * 1024 * 1024);
		storageShows("1.50 Gb");
	}

	@Test
	public void feedbackAndAboutOpenTheirIntents() throws Exception {
		open();
		// Row 1 starts a chooser wrapping an ACTION_SEND of type message/rfc822, and row 2 views
		// DefUrl.URL_ABOUT.
		shadowOf(list).performItemClick(1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		shadowOf(list).performItemClick(2);
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals(DefUrl.URL_ABOUT, about.getDataString());
	}

	@Test
	public void rateOpensTheStoreOrSaysNoStoreCouldBeLaunched() throws Exception {
		open();
		// Row 3 first starts a view intent on the store's market: address for this package. After
		// checkActivities(true), Robolectric refuses intents that resolve to nothing, so the
		// second click fails and the couldnt_launch_market toast is shown.
		shadowOf(list).performItemClick(3);
		assertEquals("market://details?id=zalrarix.reader.mangameow",
				shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(list).performItemClick(3);
		assertEquals(activity.getString(R.string.couldnt_launch_market), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetClearsStateTablesAndFolderThenClosesCatalogAndSettings() throws Exception {
		// The catalog is started first so the reset can be seen finishing it. The two
		// ApplicationParams fields get non-null values so that their clearing can be observed.
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		ApplicationParams.categoryTab1Entries = new ArrayList<>();
		ApplicationParams.selectedSource = new SourceEntry();
		SQLiteDatabase db = DatabaseHelper.getInstance(catalog).getWritableDatabase();
		// Each pair is a table and a key column, and one row with value 1 is inserted into each
		// table so that emptying is observable.
		String[][] tables = {{"book_chapter", "chapter_id"}, {"book_favorite", "book_id"}, {"manga_download", "manga_id"},
				{"manga_recent", "manga_id"}};
		for (String[] table : tables) {
			db.execSQL("INSERT INTO " + table[0] + " (" + table[1] + ") VALUES (?)", new Object[] {1});
		}
		appFolderHolds(10);
		open();
		// Row 4 resets asynchronously, so the test waits for settings to be finishing. It then
		// expects the catalog finishing, both fields null, all four tables empty and the folder
		// gone.
		shadowOf(list).performItemClick(4);
		TestSupport.waitFor(() -> activity.isFinishing());
		assertTrue(catalog.isFinishing());
		assertNull(ApplicationParams.categoryTab1Entries);
		assertNull(ApplicationParams.selectedSource);
		for (String[] table : tables) {
			assertEquals(table[0], 0, DatabaseUtils.queryNumEntries(db, table[0]));
		}
		assertFalse(Util.getCacheDir().exists());
	}
}
