package zalrarix.reader.mangameow.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Draws on legacy canvases (no native graphics needed) and records the circles drawn on any canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = MaskViewTest.CircleRecordingCanvas.class)
public class MaskViewTest {
	static final List<String> circles = new ArrayList<String>();

	@Implements(Canvas.class)
	public static class CircleRecordingCanvas extends ShadowLegacyCanvas {
		@Implementation
		protected void drawCircle(float x, float y, float radius, Paint paint) {
			circles.add(x + "," + y + " r" + radius + " " + (paint.getXfermode() instanceof PorterDuffXfermode ? "hole"
					: paint.getColor() == Color.LTGRAY && paint.getStyle() == Paint.Style.STROKE ? "outline" : "?"));
		}
	}

	private List<String> draw(MaskView view, int width, int height) {
		circles.clear();
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		assertTrue(shadowOf(bitmap).getDescription(), shadowOf(bitmap).getDescription().endsWith("draw color -1"));
		return circles;
	}

	@Test
	public void overlayHasAHoleWhosePlaceAndSizeFollowTheViewAndOrientation() {
		MaskView view = new MaskView(RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList("200.0,200.0 r150.0 hole", "200.0,200.0 r150.0 outline"), draw(view, 400, 600));
		Configuration config = new Configuration();
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		view.dispatchConfigurationChanged(config);
		assertEquals(Arrays.asList("333.0,300.0 r200.0 hole", "333.0,300.0 r200.0 outline"), draw(view, 1001, 600));
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		view.dispatchConfigurationChanged(config);
		assertEquals(Arrays.asList("400.0,533.0 r250.0 hole", "400.0,533.0 r250.0 outline"), draw(view, 800, 1600));
	}
}
