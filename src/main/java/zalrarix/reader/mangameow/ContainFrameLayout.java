/*
 * A FrameLayout that shows every touch event dispatched to it to a GestureDetector, before the
 * normal dispatch to its child views runs. setGestureDetector must be called before the first
 * touch arrives, because dispatchTouchEvent uses the detector without a null check.
 */
package zalrarix.reader.mangameow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * This layout passes its touch events to a gesture detector
 * 
 */
public class ContainFrameLayout extends FrameLayout {

	// gesture detector
	private GestureDetector mGesture;

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ContainFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public ContainFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 * @param context
	 */
	public ContainFrameLayout(Context context) {
		super(context);
	}

	/**
	 * @param gesture gesture detector
	 */
	public void setGestureDetector(GestureDetector gesture) {
		this.mGesture = gesture;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dispatchTouchEvent has already handed this event to the detector
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		// Because onTouchEvent always returns true, this call returns true even when no child
		// takes the event, so the layout keeps receiving the later move and up events of the same
		// gesture.
		return super.dispatchTouchEvent(ev);
	}
}
