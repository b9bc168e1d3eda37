/*
 * Converts dp to pixels with the given resources' display metrics and rounds to the nearest pixel;
 * at density 2.0, 24 dp gives 48.
 */
package com.welrivo.materialdesign.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

	public static int dpToPx(float dp, Resources resources) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
	}
}
