/*
 * FrameLayout that handles a touch only while it is visible and the touch falls inside its
 * on-screen bounds. For such a touch it stops its parent from intercepting the gesture, then does
 * the normal FrameLayout handling. It reports any other touch as not consumed.
 */
package com.jalribex.achat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CustomSwipeItemView extends FrameLayout {

	public CustomSwipeItemView(Context context) {
		super(context);
	}

	public CustomSwipeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSwipeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.getVisibility() == View.VISIBLE) {

			int[] location = new int[2];
			// Raw event coordinates are absolute on the screen, so the view's own screen position
			// is needed to compare them.
			this.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];

			boolean isXPosition = false, isYPosition = false;

			// The bounds are strict: at x=100 with width 50, raw x 100.5 or 149.9 passes, but 100
			// or 150 fails.
			isXPosition = (ev.getRawX() > x
					&& ev.getRawX() < (x + this.getWidth()));
			isYPosition = (ev.getRawY() > y
					&& ev.getRawY() < (y + this.getHeight()));

			if (isXPosition && isYPosition) {
				// This keeps the parent from taking over the later events of this gesture.
				this.getParent().requestDisallowInterceptTouchEvent(true);
				return super.onTouchEvent(ev);
			} else {
				return false;
			}
		}
		return false;
    }
}
