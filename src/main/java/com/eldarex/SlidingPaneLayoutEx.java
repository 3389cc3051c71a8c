/*
 * A sliding pane layout that never intercepts touch events, whether open or closed, so every touch
 * goes to the child views first.
 */
package com.eldarex;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlidingPaneLayoutEx extends SlidingPaneLayout {

	public SlidingPaneLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (isOpen()) {
			return false;
		} else {
			return false;
		}
	}
}
