package com.welrivo.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrivo.R;
import com.welrivo.materialdesign.utils.Utils;

/**
 * A round floating button with an icon in its middle and a ripple that spreads from the touch.
 */
public class ButtonFloat extends CustomView {

	int sizeRadius = 28;
	int sizeIcon = 24;
	float rippleSpeed;
	int rippleSize;
	ImageView icon;

	private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float rippleX, rippleY, rippleRadius = -1;

	public ButtonFloat(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		ripplePaint.setColor(Color.argb(80, 255, 255, 255));
		setDefaultProperties();
		icon = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dpToPx(sizeIcon, getResources()),
				Utils.dpToPx(sizeIcon, getResources()));
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(icon, params);
	}

	protected void setDefaultProperties() {
		rippleSpeed = Utils.dpToPx(3, getResources());
		rippleSize = 3;
		setMinimumHeight(Utils.dpToPx(sizeRadius * 2, getResources()));
		setMinimumWidth(Utils.dpToPx(sizeRadius * 2, getResources()));
		setBackgroundResource(R.drawable.background_button_float);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			rippleX = event.getX();
			rippleY = event.getY();
			rippleRadius = rippleSize;
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (rippleRadius < 0)
			return;
		canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
		rippleRadius += rippleSpeed;
		if (rippleRadius > Math.max(getWidth(), getHeight()))
			rippleRadius = -1;
		invalidate();
	}
}
