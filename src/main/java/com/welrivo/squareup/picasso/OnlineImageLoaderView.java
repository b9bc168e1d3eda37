/*
 * Adds nothing to OnlineImageView; both constructors just pass their arguments to it.
 */
package com.welrivo.squareup.picasso;

import android.content.Context;
import android.util.AttributeSet;

public class OnlineImageLoaderView extends OnlineImageView {

	public OnlineImageLoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnlineImageLoaderView(Context context) {
		super(context);
	}

}
