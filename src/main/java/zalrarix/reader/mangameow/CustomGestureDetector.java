/*
 * Turns fling events from a GestureDetector into four swipe callbacks on an OnSwipeListener, which
 * may be given to the constructor or set later and is skipped while null. Each fling is tested
 * first for a horizontal swipe and then, separately, for a vertical one, so one diagonal fling can
 * report both.
 */
package zalrarix.reader.mangameow;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * This class is used to detect gesture from user
 *
 */
public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Distances are compared with pixel differences of getX and getY, and the velocity limit with
	 * the pixels-per-second velocities that the detector passes to onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SWIPE_MAX_OFF_PATH = 250;

	/**
	 * This interface has the method to notify the owner how to swip
	 *
	 */
	public interface OnSwipeListener {
		void onSwipeUp();
		void onSwipeDown();
		void onSwipeRight();
		void onSwipeLeft();
	}

	// listener for swiping
	OnSwipeListener listener;

	/**
	 * This method sets swipe listener.
	 * @param listener listener for swiping
	 */
	public void setOnSwipeListener(OnSwipeListener listener) {
		this.listener = listener;
	}

	/**
	 * Constructor
	 */
	public CustomGestureDetector() {
		super();
	}

	/**
	 * Constructor
	 * @param listener listener for swiping
	 */
	public CustomGestureDetector(OnSwipeListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;

		// a swipe that moves too far vertically is no left or right swipe, but may still be up or down
		float diffY = e1.getY() - e2.getY();
		boolean isOffPathY = Math.abs(diffY) > SWIPE_MAX_OFF_PATH;

		// right to left swipe
		if (!isOffPathY && e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			
			if(listener!=null) {
				listener.onSwipeRight();
            }
			
		// left to right swipe
		} else if (!isOffPathY && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if(listener!=null) {
				listener.onSwipeLeft();
            }
			 
		}

		float diffAbsX = Math.abs(e1.getX() - e2.getX());
		// Vertical tests run only when x moved at most 250; for example, x falling by 130 and y
		// rising by 130, both at high speed, reports onSwipeRight and then onSwipeUp.
		if (diffAbsX > SWIPE_MAX_OFF_PATH) {
			return result;
		}

		// bottom to top swipe
		if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			if(listener!=null) {
				listener.onSwipeUp();
            }

		// top to bottom swipe
		} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			if(listener!=null) {
				listener.onSwipeDown();
            }
		}

		// The value returned comes from the superclass, not from whether a swipe was reported.
		return super.onFling(e1, e2, velocityX, velocityY);
	}

}
