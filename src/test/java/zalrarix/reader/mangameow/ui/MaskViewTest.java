/*
 * Draws MaskView into ARGB bitmaps with Robolectric's native graphics and checks, at three sizes
 * and across orientation changes, where its transparent hole sits and how large it is.
 */
package zalrarix.reader.mangameow.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskViewTest {

	// the mask drawn at that size: white, with a transparent hole of radius r centred at (x, y)
	private static void assertHole(MaskView view, int width, int height, int x, int y, int r) {
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Probes 5 px inside and 5 px outside the bottom edge of the hole, which pins the radius
		// to within 5 px.
		assertEquals(Color.WHITE, bitmap.getPixel(1, 1));
		assertEquals(0, Color.alpha(bitmap.getPixel(x, y)));
		assertEquals(0, Color.alpha(bitmap.getPixel(x, y + r - 5)));
		assertEquals(Color.WHITE, bitmap.getPixel(x, y + r + 5));
	}

	@Test
	public void overlayHasAHoleWhosePlaceAndSizeFollowTheViewAndOrientation() {
		MaskView view = new MaskView(RuntimeEnvironment.getApplication());
		assertHole(view, 400, 600, 200, 200, 150);
		Configuration config = new Configuration();
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		view.dispatchConfigurationChanged(config);
		// The expected centres match width/2, height/3 in portrait (200, 200 and 400, 533) and
		// width/3, height/2 in landscape (333, 300).
		assertHole(view, 1001, 600, 333, 300, 200);
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		view.dispatchConfigurationChanged(config);
		assertHole(view, 800, 1600, 400, 533, 250);
	}
}
