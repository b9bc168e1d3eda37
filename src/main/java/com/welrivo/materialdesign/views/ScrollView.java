package com.welrivo.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Same as android ScrollView with compatibility with nested custom views
 */
public class ScrollView extends android.widget.ScrollView{

	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hands the event to the first direct child of the content view that is a CustomView with
	 * isLastTouch set, and consumes it; children of any other type are skipped by the caught cast
	 * failure.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Getting every child of the list
		for (int i = 0; i < ((ViewGroup) getChildAt(0)).getChildCount(); i++)
			try {
				// Assumes the single child is a ViewGroup; a non-group child would throw a cast
				// error outside this try.
				CustomView v = (CustomView) ((ViewGroup) getChildAt(0))
						.getChildAt(i);
				// Check if it's touched
				if (v.isLastTouch) {
					v.onTouchEvent(ev);
					return true;
				}
			} catch (ClassCastException e) {
			}
		return super.onTouchEvent(ev);
	}

}
