/*
 * Keeps the pager from taking over a gesture that starts inside one chosen child view, so that
 * child can scroll or pan by itself. setChildId picks the child by id. On each ACTION_DOWN the
 * intercept check tests whether the touch lies inside that child's on-screen bounds. It keeps the
 * answer in onChild for the rest of the gesture.
 */
package com.veldedor.playas;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that leaves a touch starting on the child with the given id to that child.
 */
public class CustomViewPager extends ViewPager {

	private int childId;
	/**
	 * Set only on ACTION_DOWN and reused for the MOVE and UP events that follow in the same
	 * gesture, since only the down event marks where the gesture began.
	 */
	private boolean onChild;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChildId(int id) {
		childId = id;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Only a child counts: the pager itself may carry the same id
			View child = findViewById(childId);
			onChild = false;
			if (child != null && child != this) {
				int[] loc = new int[2];
				// The child's rectangle and the touch point are both in screen coordinates
				// (getLocationOnScreen and getRawX/Y), so the pager's own offset and scroll do not
				// matter; e.g. a child at (0, 300) sized 1080x600 claims a touch at raw y 500 but
				// not one at y 950.
				child.getLocationOnScreen(loc);
				onChild = new Rect(loc[0], loc[1], loc[0] + child.getWidth(), loc[1] + child.getHeight())
						.contains((int) ev.getRawX(), (int) ev.getRawY());
			}
		}
		// While onChild is true the pager never intercepts and ViewPager's own drag handling is
		// skipped for the whole gesture; otherwise ViewPager decides as usual.
		return !onChild && super.onInterceptTouchEvent(ev);
	}
}
