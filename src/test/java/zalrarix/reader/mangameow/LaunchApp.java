/*
 * Runs from main as well as under the JUnit runner. main starts CatalogServer on the port taken
 * from the mangameow.server property, or 8089, and points that property at the URL the server
 * reports. It then runs the launch test in the same JVM, prints each failure's trace and exits
 * with 0 or 1. The test picks the launcher activity through the package manager, completes the
 * first-start flow, and renders the catalog's decor view to a PNG.
 */
package zalrarix.reader.mangameow;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import zalrarix.reader.mangameow.activity.BrowseWebActivity;
import zalrarix.reader.mangameow.stubserver.CatalogServer;
import zalrarix.reader.mangameow.util.ApplicationParams;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a new user would: the stand-in catalog server, then the manifest's LAUNCHER
 * activity under Robolectric. With no source chosen yet the catalog opens Browse Web, where the
 * first supported site is added; the catalog screen with that site's titles is then saved as
 * target/screenshot.png. Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	public static void main(String[] args) throws Exception {
		// Only the port is read from this URI; the host part is not used.
		URI address = URI.create(System.getProperty("mangameow.server", "http://localhost:8089"));
		CatalogServer server = CatalogServer.start(address.getPort());
		// Replaced with the reported URL, so everything that reads the property in this JVM
		// reaches the server just started.
		System.setProperty("mangameow.server", server.getBaseUrl());
		System.out.println("Stand-in catalog server: " + server.getBaseUrl());
		Result result = JUnitCore.runClasses(LaunchApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		// Exits explicitly so that threads still running cannot keep the JVM alive, and the exit
		// code reports the test result.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first activity that matches MAIN and LAUNCHER in the app's package; get(0)
		// throws when the manifest declares none.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		// setup() takes the activity through create, start and resume and makes it visible.
		ActivityController<? extends Activity> catalog = Robolectric.buildActivity(launcherClass, main).setup();

		// first start: the catalog has opened Browse Web, where the user adds a supported site
		Intent browseWebIntent = shadowOf(app).getNextStartedActivity();
		// Robolectric only records the intent the catalog started, so the test builds Browse Web
		// itself from that intent.
		final BrowseWebActivity browseWeb = Robolectric.buildActivity(BrowseWebActivity.class, browseWebIntent).setup().get();
		// The list of supported sites arrives asynchronously; its first entry's url is typed in as
		// a user would type it.
		TestSupport.waitFor(() -> ApplicationParams.supportedSources != null);
		((EditText) browseWeb.findViewById(R.id.input_website)).setText(ApplicationParams.supportedSources.get(0).url);
		browseWeb.findViewById(R.id.button_add_website).performClick();

		// Browse Web brings the catalog forward, which now loads the added site's catalog
		catalog.pause().stop().restart().start().resume();
		final ListView list = (ListView) catalog.get().findViewById(R.id.listCatalogAll);
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		// The sleep and a final waitFor that is always true give late background results one more
		// pass of the main looper before drawing.
		Thread.sleep(500);
		TestSupport.waitFor(() -> true);

		View decor = catalog.get().getWindow().getDecorView();
		// The qualifiers fix the screen at 360 by 640 dp at xhdpi, so the bitmap is 720 by 1280
		// pixels; NATIVE graphics mode makes the draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png").getAbsoluteFile();
		// Creates target/ when it is missing, so the file can be written from a clean checkout.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot of the first screen: " + file);
	}
}
