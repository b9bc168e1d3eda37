package com.welrivo.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A view that remembers whether it holds the current touch, so a scrolling parent can hand the
 * rest of that touch to it.
 */
public class CustomView extends RelativeLayout {

	public boolean isLastTouch = false;

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Set on the down and cleared on up or cancel; the moves in between leave it set.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			isLastTouch = true;
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			isLastTouch = false;
		return super.onTouchEvent(event);
	}
}
