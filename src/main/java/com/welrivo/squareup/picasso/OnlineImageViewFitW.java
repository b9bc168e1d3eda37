package com.welrivo.squareup.picasso;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welrivo.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class OnlineImageViewFitW extends ImageView {

	public int placeHolderId = R.drawable.ic_post_no_image;
	public ProgressBar _progress;
	public static String ASSETS_PATH = "file:///android_asset/";

	public OnlineImageViewFitW(Context context) {
		super(context);
		if (getPicaso() == null)
			setPicaso(Picasso.with(context));
	}

	public OnlineImageViewFitW(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getPicaso() == null)
			setPicaso(Picasso.with(context));
	}

	public void setImageUrl(String url) {
		if (url == null || url.length() == 0) {
			return;
		}

		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			if (url.startsWith("assets://")) {
				url = ASSETS_PATH + url.substring(9);
			}
			// Non-web URLs get no callback, so no progress bar is hidden and no placeholder is
			// set here.
			getPicaso().load(url).into(this);
		} else {

			if (url.length() > 0) {
				if (_progress != null) {
					// The callback hides the progress bar on both outcomes and shows the
					// placeholder on failure when one is set.
					getPicaso().load(url).into(this, new Callback() {

						@Override
						public void onSuccess() {
							_progress.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							_progress.setVisibility(View.GONE);
							if (placeHolderId != 0) {
								setImageResource(placeHolderId);
							}
						}
					});
				} else {
					if (placeHolderId != 0) {
						// Picasso's error drawable sets the placeholder on failure, so no callback
						// is needed when no progress bar is attached.
						getPicaso().load(url).error(placeHolderId).noFade().into(this);
					} else {
						getPicaso().load(url).noFade().into(this);
					}
				}
			}

		}
	}

    /**
     * Scales to w by h without fade, placeholder or progress handling.
     */
    public void setImageUrl(String url, int w, int h) {
		if(url != null && url.length() > 0){
			getPicaso().load(url).resize(w, h).noFade().into(this);
		}
	}


	private static Picasso picaso;

	public static Picasso getPicaso() {
		return picaso;
	}

	public static void setPicaso(Picasso picaso) {
		OnlineImageViewFitW.picaso = picaso;
	}

}
