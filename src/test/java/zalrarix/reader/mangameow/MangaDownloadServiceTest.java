/*
 * Robolectric tests of the chapter download flow. download() opens BookDetailActivity for a manga
 * of source 1 and taps Download, which stores the manga and its chapters in the download tables
 * and sends a broadcast. runDownloads() lets the main looper deliver that broadcast, takes the
 * service start it caused and runs MangaDownloadService until it stops itself. The tests then
 * check page files, chapter statuses, the queue tables, the log and the notification. Storage
 * state, pre-made folders, a FIFO or an extra queued row set up each failure case.
 */
package zalrarix.reader.mangameow;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import zalrarix.reader.mangameow.activity.BookDetailActivity;
import zalrarix.reader.mangameow.activity.DownloadingActivity;
import zalrarix.reader.mangameow.data.BookChapterDAO;
import zalrarix.reader.mangameow.data.ChaperDownloadingDAO;
import zalrarix.reader.mangameow.data.MangaDownloadDAO;
import zalrarix.reader.mangameow.data.MangaDownloadingDAO;
import zalrarix.reader.mangameow.entry.CatalogEntry;
import zalrarix.reader.mangameow.entry.ChapterDowloadingDb;
import zalrarix.reader.mangameow.util.ApplicationParams;
import zalrarix.reader.mangameow.util.Util;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Manga 103 has two chapters, 10301 and 10302, whose pages land in Chapter_0_10301 and
 * Chapter_1_10302 under "Tidepool Detective Club_103"; each test starts from the state
 * TestSupport.setUp resets.
 */
@RunWith(RobolectricTestRunner.class)
public class MangaDownloadServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Opens a source 1 manga's detail as a catalog row does and taps Download.
	 */
	public static BookDetailActivity download(int mangaId) throws Exception {
		// selectSource stores the source in preferences, and the static field is assigned too,
		// because the detail screen here is built directly rather than through the catalog.
		ApplicationParams.selectedSource = TestSupport.selectSource(RuntimeEnvironment.getApplication(), 1);
		ApplicationParams.selectedCatalog = new CatalogEntry();
		ApplicationParams.selectedCatalog.i = mangaId;
		final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class).setup().get();
		// The Download tap happens only after the detail response has arrived from the server.
		TestSupport.waitFor(() -> detail.mangaResponse != null);
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
		return detail;
	}

	/**
	 * Lets the manifest's MangaBroadcastReceiver take the broadcasts the app sent, then runs the
	 * service that it started until the service stops itself.
	 */
	public static MangaDownloadService runDownloads() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Idling the main looper delivers the pending broadcast, and its receiver records the
		// service start taken below.
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing here makes later counts start from zero: after a second Download tap the tests
		// expect exactly one new broadcast.
		shadowOf(app).clearBroadcastIntents();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MangaDownloadService.class.getName(), started.getComponent().getClassName());
		// Only create() is called, and waitFor keeps the main looper running until the service
		// calls stopSelf.
		final MangaDownloadService service = Robolectric.buildService(MangaDownloadService.class, started).create().get();
		TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
		return service;
	}

	/**
	 * Text of the first posted notification; the cancel tests compare it with the "Cancelled"
	 * message.
	 */
	private String notificationText() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
				.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private File chapterFolder(String chapter) {
		// The leading slash still resolves under the app folder; see Util.getBookCacheDir.
		return Util.getBookCacheDir("/Tidepool Detective Club_103/" + chapter);
	}

	@Test
	public void downloadSavesEveryQueuedChapterIntoItsFolder() throws Exception {
		// With storage reported as mounted, the chapter files are expected under Util's
		// external-storage folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		download(103);
		assertNotNull(new MangaDownloadDAO(app).getMangaDownloadByBookId(103));
		// Both chapters are queued before the service has run at all.
		assertEquals(2, new ChaperDownloadingDAO().getChapterDownloadingByBookId(103).size());
		runDownloads();

		assertTrue(new File(chapterFolder("Chapter_0_10301"), "page2.png").length() > 0);
		assertTrue(new File(chapterFolder("Chapter_1_10302"), "page3.png").length() > 0);
		assertEquals(2, new BookChapterDAO(app).getBookChapterByChapterId(10301).getStatus());
		assertEquals(2, new BookChapterDAO(app).getBookChapterByChapterId(10302).getStatus());
		assertTrue(new ChaperDownloadingDAO().getAllChapterDownloading().isEmpty());
		assertTrue(new MangaDownloadingDAO(app).getAllMangaDownloading().isEmpty());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// After both chapters the notification names the last one done, the second chapter, and
		// tapping it opens DownloadingActivity.
		assertEquals("Completed : Chapter 2: Footprints at Low Tide",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(DownloadingActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void downloadQueuesOnlyChaptersNeitherStoredNorQueued() throws Exception {
		BookDetailActivity detail = download(103);
		runDownloads();
		// without external storage the chapter's folder is in the app's cache dir
		assertTrue(new File(app.getCacheDir(), "/Tidepool Detective Club_103/Chapter_1_10302/page3.png").length() > 0);
		// Deleting the stored row for chapter 10301 leaves only 10302 stored, so the next tap
		// queues exactly one chapter.
		new BookChapterDAO(app).deleteRow(10301);

		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
		assertEquals("1 chapters queued for download", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		// 10301 is now queued already, so this tap queues nothing and the broadcast count stays at
		// 1.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
		assertEquals("0 chapters queued for download", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertEquals(10301, new ChaperDownloadingDAO().getAllChapterDownloading().get(0).getChapterId());
		assertEquals(1, new ChaperDownloadingDAO().getAllChapterDownloading().size());
	}

	@Test
	public void failingPageIsTriedThreeTimesThenItsChapterStaysQueued() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a folder where page 2 of the first chapter is to be written makes that page fail
		assertTrue(new File(chapterFolder("Chapter_0_10301"), "page2.png").mkdirs());
		download(103);
		runDownloads();

		int failures = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MangaDownloadService.class.getName())) {
			// Counts the save errors logged for page2.png; three means the page was tried three
			// times before the chapter was given up.
			failures += item.msg.startsWith("Error occurs while saving file") && item.msg.endsWith("page2.png") ? 1 : 0;
		}
		assertEquals(3, failures);
		// The page written before the failure stays on disk, while both chapters stay in the queue
		// and the notification reports the cancel.
		assertTrue(new File(chapterFolder("Chapter_0_10301"), "page1.png").isFile());
		assertEquals(0, new BookChapterDAO(app).getBookChapterByChapterId(10301).getStatus());
		assertEquals(2, new ChaperDownloadingDAO().getChapterDownloadingByBookId(103).size());
		assertEquals("Cancelled : Chapter 1: The Missing Bucket", notificationText());
	}

	@Test
	public void chapterTheServerCannotGiveStaysQueuedAndTheServiceStops() throws Exception {
		// Queues a chapter id the server has no pages for; with the two chapters from
		// download(103), all three rows remain, yet runDownloads still sees the service stop
		// itself.
		ChapterDowloadingDb missing = new ChapterDowloadingDb();
		missing.setChapterId(99999);
		missing.setBookId(103);
		new ChaperDownloadingDAO().createChapterDownloading(missing);
		download(103);
		runDownloads();
		assertEquals(3, new ChaperDownloadingDAO().getChapterDownloadingByBookId(103).size());
	}

	@Test
	public void serviceDestroyedWhilePagesDownloadLeavesTheChapterQueued() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the last page of the first chapter is written into a pipe, which holds it until the pipe is read
		File pipe = new File(chapterFolder("Chapter_0_10301"), "page2.png");
		assertTrue(pipe.getParentFile().mkdirs());
		// mkfifo needs a Unix-like host. Writing page2.png into the FIFO blocks until something
		// reads it, which keeps the download stuck inside that chapter.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		download(103);
		shadowOf(Looper.getMainLooper()).idle();
		// Built without an intent, but the queue rows created by download(103) give it work.
		ServiceController<MangaDownloadService> service = Robolectric.buildService(MangaDownloadService.class).create();
		TestSupport.waitFor(() -> new File(pipe.getParentFile(), "page1.png").length() > 0);
		// Waits a little after page1 appears so the writer is blocked on the pipe before the
		// service is destroyed.
		Thread.sleep(500);
		service.destroy();
		// Reading the pipe releases the blocked write after destroy, so the download can end with
		// the "Cancelled" notification awaited next.
		Files.readAllBytes(pipe.toPath());
		TestSupport.waitFor(() -> notificationText().startsWith("Cancelled"));
		assertEquals(2, new ChaperDownloadingDAO().getChapterDownloadingByBookId(103).size());
	}
}
