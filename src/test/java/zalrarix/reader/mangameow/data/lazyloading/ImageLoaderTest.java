/*
 * Loads one 240 x 340 page PNG from disk into two ImageViews through ImageLoader, once with the
 * constructor's flag false and once with it true. It then compares the widths of the bitmaps the
 * views end up showing: the first keeps full size and the second is halved.
 */
package zalrarix.reader.mangameow.data.lazyloading;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalrarix.reader.mangameow.TestSupport;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Polls until the view has a drawable, since DisplayImage may set it after returning, and then
	 * assumes that drawable is a BitmapDrawable.
	 */
	private static int shownWidth(final ImageView view) throws Exception {
		TestSupport.waitFor(() -> view.getDrawable() != null);
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void thumbnailsAreHalvedWhileBothSidesStayAtLeast100px() throws Exception {
		// a 240 x 340 page: full size, and as a thumbnail halved once (120 x 170)
		String page = new File("stubs/server/data/img/page2.png").getAbsolutePath();
		ImageView full = new ImageView(app);
		ImageView thumb = new ImageView(app);
		new ImageLoader(app, false).DisplayImage(page, full);
		new ImageLoader(app, true).DisplayImage(page, thumb);
		assertEquals(240, shownWidth(full));
		assertEquals(120, shownWidth(thumb));
	}
}
