/*
 * A smaller floating button with sizeRadius and sizeIcon both set to 20 dp, so its minimum size is
 * a 40 dp square and its icon is 20 dp, centered in the button.
 */
package com.welrivo.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welrivo.R;
import com.welrivo.materialdesign.utils.Utils;

public class ButtonFloatSmall extends ButtonFloat {

	public ButtonFloatSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		sizeRadius = 20;
		sizeIcon = 20;
		// Runs after both sizes are reassigned, so the minimum size comes from 20 dp: 20 * 2 = 40
		// dp per side.
		setDefaultProperties();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Utils.dpToPx(sizeIcon, getResources()),
				Utils.dpToPx(sizeIcon, getResources()));
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		icon.setLayoutParams(params);
	}

	/**
	 * Setting default properties of the button
	 */
	@Override
	protected void setDefaultProperties() {
		// rippleSpeed is stored in pixels, converted from 2 dp for the current screen density.
		rippleSpeed = Utils.dpToPx(2.0F, getResources());
		rippleSize = 10;
		setMinimumHeight(Utils.dpToPx(sizeRadius * 2, getResources()));
		setMinimumWidth(Utils.dpToPx(sizeRadius * 2, getResources()));
		setBackgroundResource(R.drawable.background_button_float);
	}

}
