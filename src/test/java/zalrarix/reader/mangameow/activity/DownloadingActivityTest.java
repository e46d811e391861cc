/*
 * Tests that the Downloading screen lists queued chapters with a pages-done count and keeps
 * rereading the download database while it is resumed. Chapters are queued through
 * MangaDownloadServiceTest.download. Progress is written straight through ChaperDownloadingDAO, as
 * the service would write it, and the main looper is idled so the screen's timed refresh runs.
 */
package zalrarix.reader.mangameow.activity;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zalrarix.reader.mangameow.MangaDownloadServiceTest;
import zalrarix.reader.mangameow.R;
import zalrarix.reader.mangameow.TestSupport;
import zalrarix.reader.mangameow.data.ChaperDownloadingDAO;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadingActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Passing a null convertView makes the adapter inflate a new row, so the text read is freshly
	 * bound for that position.
	 */
	private static String row(ListView list, int position, int textId) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	@Test
	public void queueShowsPagesDoneAndFollowsTheService() throws Exception {
		MangaDownloadServiceTest.download(103);
		MangaDownloadServiceTest.download(101);
		ActivityController<DownloadingActivity> controller = Robolectric.buildActivity(DownloadingActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.list_items);
		// Queueing 103 and then 101 gives five chapter rows. Rows 0 and 1 come from 103 and row 2
		// from 101, which shows the rows keep queue order.
		assertEquals(5, list.getAdapter().getCount());
		// in the order queued
		assertEquals("Chapter 1: The Missing Bucket", row(list, 0, android.R.id.text1));
		assertEquals("Chapter 1: First Delivery", row(list, 2, android.R.id.text1));
		// Before the service has written anything, a chapter shows zero of zero pages.
		assertEquals("0/0 pages", row(list, 0, android.R.id.text2));

		// what the service writes for a chapter of 3 pages whose first 2 are saved
		new ChaperDownloadingDAO().updateChapterTotalPages(10302, 3);
		new ChaperDownloadingDAO().updatePageDownloadedIndex(10302, 1);
		// Idling the main looper for a second lets the screen's next refresh pick up the rows
		// written above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2/3 pages", row(list, 1, android.R.id.text2));

		MangaDownloadServiceTest.runDownloads();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Once every download has run, the queue is empty.
		assertEquals(0, list.getAdapter().getCount());

		// no longer read once paused
		controller.pause();
		MangaDownloadServiceTest.download(102);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, list.getAdapter().getCount());
	}
}
