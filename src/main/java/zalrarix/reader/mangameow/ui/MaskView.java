/*
 * Paints a white layer over the view with a transparent circular hole and a thin light-gray ring
 * around it. Each onDraw builds the layer in an offscreen bitmap, draws it onto the view's canvas
 * and then frees it. Where the hole sits depends on the orientation last stored from the view's
 * configuration.
 */
package zalrarix.reader.mangameow.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

public class MaskView extends View {

	private Configuration newConfig;

	public MaskView(Context context) {
		super(context);
		newConfig = context.getResources().getConfiguration();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The radius comes from the shorter side: 150 below 550 px, 200 from 550 and 250 from 800.
		// A 720 by 1280 view gets 200.
		int width, height;
		float radius = 150;
		width = getWidth();
		height = getHeight();
		if (width > height) {
			width = height;
		}
		if (width >= 550) {
			radius = 200;
		}
		if (width >= 800) {
			radius = 250;
		}
		// newConfig starts as the configuration the view is created in, and each
		// onConfigurationChanged replaces it.
		if (this.newConfig != null) {
			if (this.newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Needs a laid-out view, since createBitmap rejects a zero width or height.
				Bitmap tempBitmap = Bitmap.createBitmap(getWidth(),
                        getHeight(), Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(tempBitmap);
				tempCanvas.drawBitmap(tempBitmap, 0, 0, null);
				tempCanvas.drawColor(Color.WHITE);
				// In landscape the hole sits a third of the way across and halfway down.
				// getWidth()/3 is integer division, so a width of 1000 gives 333.
				float xPos = (getWidth() / 3);
				float yPos = (getHeight() / 2);

				Paint p = new Paint();
				p.setColor(Color.BLACK);
				p.setStyle(Paint.Style.FILL);
				p.setStrokeWidth(0);
				// DST_OUT clears the white wherever the circle is drawn, which cuts the hole.
				// Doing this in the offscreen bitmap keeps the erase away from what the view's
				// canvas already holds.
				p.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.DST_OUT));
				p.setAntiAlias(true);
				tempCanvas.drawCircle(xPos, yPos, radius, p);

				Paint pt = new Paint();
				pt.setColor(Color.LTGRAY);
				pt.setStyle(Paint.Style.STROKE);
				// A stroke width of 0 draws a one-pixel hairline at any canvas scale.
				pt.setStrokeWidth(0);
				pt.setAntiAlias(true);
				tempCanvas.drawCircle(xPos, yPos, radius, pt);

				canvas.drawBitmap(tempBitmap, 0, 0, null);
				tempBitmap.recycle();
			} else {
				Bitmap tempBitmap = Bitmap.createBitmap(getWidth(),
                        getHeight(), Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(tempBitmap);
				tempCanvas.drawBitmap(tempBitmap, 0, 0, null);
				tempCanvas.drawColor(Color.WHITE);
				// Portrait centers the hole across and puts it a third of the way down.
				float xPos = (getWidth() / 2);
				float yPos = (getHeight() / 3);

				Paint p = new Paint();
				p.setColor(Color.BLACK);
				p.setStyle(Paint.Style.FILL_AND_STROKE);
				p.setStrokeWidth(0);
				p.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.DST_OUT));
				p.setAntiAlias(true);
				tempCanvas.drawCircle(xPos, yPos, radius, p);

				Paint pt = new Paint();
				pt.setColor(Color.LTGRAY);
				pt.setStyle(Paint.Style.STROKE);
				pt.setStrokeWidth(0);
				pt.setAntiAlias(true);
				tempCanvas.drawCircle(xPos, yPos, radius, pt);

				canvas.drawBitmap(tempBitmap, 0, 0, null);
				tempBitmap.recycle();
			}
		} else {
			// With no stored configuration, the portrait placement is used.
			Bitmap tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(tempBitmap);
			tempCanvas.drawBitmap(tempBitmap, 0, 0, null);
			tempCanvas.drawColor(Color.WHITE);
			float xPos = (getWidth() / 2);
			float yPos = (getHeight() / 3);

			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			p.setStrokeWidth(0);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			p.setAntiAlias(true);
			tempCanvas.drawCircle(xPos, yPos, radius, p);

			Paint pt = new Paint();
			pt.setColor(Color.LTGRAY);
			pt.setStyle(Paint.Style.STROKE);
			pt.setStrokeWidth(0);
			pt.setAntiAlias(true);
			tempCanvas.drawCircle(xPos, yPos, radius, pt);

			canvas.drawBitmap(tempBitmap, 0, 0, null);
			tempBitmap.recycle();
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Stored before super runs so the next onDraw places the hole for the new orientation.
		this.newConfig = newConfig;
		super.onConfigurationChanged(newConfig);
	}
}
