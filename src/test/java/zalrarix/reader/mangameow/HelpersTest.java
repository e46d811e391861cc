/*
 * Robolectric tests of CustomGestureDetector and ContainFrameLayout. A listener appends each
 * reported direction to one StringBuilder. fling() clears it, feeds onFling a synthetic down/up
 * pair with chosen velocities, and returns the directions space-separated, or an empty string when
 * none was reported.
 */
package zalrarix.reader.mangameow;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The helpers nothing in the app calls yet, used as written.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final StringBuilder swipes = new StringBuilder();
	/**
	 * JUnit creates a new test instance for each test method, so every test gets its own detector
	 * and an empty record.
	 */
	private final CustomGestureDetector detector = new CustomGestureDetector(new CustomGestureDetector.OnSwipeListener() {
		public void onSwipeUp() { swipes.append("up "); }
		public void onSwipeDown() { swipes.append("down "); }
		public void onSwipeRight() { swipes.append("right "); }
		public void onSwipeLeft() { swipes.append("left "); }
	});

	private static MotionEvent event(int action, float x, float y, long time) {
		// Down time 0 and meta state 0; only the action, position and event time vary between
		// calls.
		return MotionEvent.obtain(0, time, action, x, y, 0);
	}

	private String fling(float x1, float y1, float x2, float y2, float vx, float vy) {
		swipes.setLength(0);
		// The down event is at time 0 and the up event at 100 ms, so every case in the fling test
		// has the same duration.
		detector.onFling(event(MotionEvent.ACTION_DOWN, x1, y1, 0), event(MotionEvent.ACTION_UP, x2, y2, 100), vx, vy);
		return swipes.toString().trim();
	}

	@Test
	public void frameLayoutHandsASwipeToTheDetectorWhichReportsIt() {
		ContainFrameLayout layout = new ContainFrameLayout(RuntimeEnvironment.getApplication());
		// The platform GestureDetector wraps the detector, so touches dispatched to the layout
		// reach onFling with the velocities the platform computes.
		layout.setGestureDetector(new GestureDetector(RuntimeEnvironment.getApplication(), detector));
		long t = SystemClock.uptimeMillis();
		// A 200-pixel move to the left across x = 400 to 200 in 40 ms; the detector reports it as
		// "right".
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 300, 0));
		assertEquals("right", swipes.toString().trim());
		// a long swipe down
		swipes.setLength(0);
		layout.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 300, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 120, MotionEvent.ACTION_MOVE, 300, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 140, MotionEvent.ACTION_UP, 300, 500, 0));
		assertEquals("down", swipes.toString().trim());
	}

	@Test
	public void flingsAreReportedByDirectionDistanceSpeedAndPath() {
		// Pinned cases: a path to the right with positive x velocity reports "left", and vertical
		// paths report "up" or "down". A short path (100 px) or a slow one (-100) reports nothing.
		// Diagonal paths report one direction or both, depending on the distances and velocities.
		assertEquals("left", fling(100, 300, 300, 300, 1000, 0));
		assertEquals("up", fling(300, 300, 300, 100, 0, -1000));
		assertEquals("down", fling(300, 100, 300, 300, 0, 1000));
		assertEquals("", fling(300, 300, 100, 300, -100, 0));
		assertEquals("", fling(300, 300, 200, 300, -1000, 0));
		assertEquals("down", fling(300, 0, 100, 300, -1000, -1000));
		assertEquals("right up", fling(300, 300, 150, 150, -1000, -1000));
		assertEquals("right", fling(400, 300, 100, 100, -1000, -1000));
	}
}
