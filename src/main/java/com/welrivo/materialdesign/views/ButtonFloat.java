package com.welrivo.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrivo.R;
import com.welrivo.materialdesign.utils.Utils;

/**
 * A round floating button with an icon in its middle. The ripple values are kept for the
 * subclasses that set them.
 */
public class ButtonFloat extends CustomView {

	int sizeRadius = 28;
	int sizeIcon = 24;
	float rippleSpeed;
	int rippleSize;
	ImageView icon;

	public ButtonFloat(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs before icon exists, so an override of setDefaultProperties must not use icon.
		setDefaultProperties();
		icon = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dpToPx(sizeIcon, getResources()),
				Utils.dpToPx(sizeIcon, getResources()));
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(icon, params);
	}

	protected void setDefaultProperties() {
		// The minimum size is the diameter: with a radius of 28 dp, that is 56 dp on each side.
		setMinimumHeight(Utils.dpToPx(sizeRadius * 2, getResources()));
		setMinimumWidth(Utils.dpToPx(sizeRadius * 2, getResources()));
		setBackgroundResource(R.drawable.background_button_float);
	}
}
