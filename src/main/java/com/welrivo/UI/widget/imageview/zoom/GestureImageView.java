package com.welrivo.UI.widget.imageview.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that animations move and zoom from another thread: redraw asks for a frame, and
 * waitForDraw lets that thread wait until the frame has been drawn.
 */
public class GestureImageView extends ImageView {

	private final Object drawLock = new Object();
	private boolean drawn;

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void redraw() {
		synchronized (drawLock) {
			// Cleared before the frame is requested, so a waiter only counts a draw that comes
			// after this call.
			drawn = false;
		}
		postInvalidate();
	}

	public boolean waitForDraw(long timeout) throws InterruptedException {
		synchronized (drawLock) {
			// Waits at most timeout ms, and 0 waits with no limit. Returns false when no frame was
			// drawn in time. Must not be called on the UI thread, which does the drawing.
			if (!drawn)
				drawLock.wait(timeout);
			return drawn;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (drawLock) {
			// notifyAll wakes every waiting thread, not just one.
			drawn = true;
			drawLock.notifyAll();
		}
	}
}
