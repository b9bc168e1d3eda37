/*
 * Image view that loads web, asset or other URIs through one Picasso instance, held in a static
 * field shared by every instance of this class. Load callbacks hide the progress bar and fall back
 * to a placeholder, and measuring keeps the drawable's aspect ratio.
 */
package com.welrivo.squareup.picasso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welrivo.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class OnlineImageView extends ImageView {

	/**
	 * Drawable shown when a load fails; 0 turns the fallback off.
	 */
	public int placeHolderId = R.drawable.ic_post_no_image;
	/**
	 * Optional progress bar that callers attach; the load callbacks hide it on success or failure.
	 */
	public ProgressBar _progress;
	public static String ASSETS_PATH = "file:///android_asset/";

	public OnlineImageView(Context context) {
		super(context);
		// Only the first constructed view sets the shared Picasso, so later views reuse that
		// instance whatever their context.
		if (getPicaso() == null)
			setPicaso(Picasso.with(context));
	}

	public OnlineImageView(Context context, AttributeSet attrs) {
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
			getPicaso().load(url).into(this, new Callback() {
				@Override
				public void onSuccess() {
					if (_progress != null) {
						_progress.setVisibility(View.GONE);
					}
				}

				@Override
				public void onError() {
					if (_progress != null) {
						_progress.setVisibility(View.GONE);
					}
					if (placeHolderId != 0) {
						setImageResource(placeHolderId);
					}
				}
			});
		} else {
			if (_progress != null) {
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
					// Without a progress bar the image appears at once with no fade-in, and a
					// failure swaps in the placeholder.
					getPicaso().load(url).noFade().into(this, new Callback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							if (placeHolderId != 0) {
								setImageResource(placeHolderId);
							}
						}
					});

				} else {
					getPicaso().load(url).noFade().into(this);
				}
			}
		}
	}

    public void setImageUrl(String url, int w, int h) {
		if(url != null && url.length() > 0){
			getPicaso().load(url).resize(w, h).noFade().into(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		try {
			Drawable d = getDrawable();

			// A view with nothing loaded yet measures as zero size, so it takes no space until its
			// image arrives.
			if (d == null) {
				setMeasuredDimension(0, 0);
				return;
			}

			int w = d.getIntrinsicWidth();
			int h = d.getIntrinsicHeight();

			float imageRatio = w / (float) h;
			float boxRatio = MeasureSpec.getSize(widthMeasureSpec) / (float) MeasureSpec.getSize(heightMeasureSpec);

			// A wider image fills the width and shrinks the height; e.g. a 200x100 image in a
			// 300x300 box measures 300x150.
			// With no height limit, as in a list, the width decides.
			if (imageRatio >= boxRatio || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = (int) (width / imageRatio);
				setMeasuredDimension(width, height);
			} else {
				int height = MeasureSpec.getSize(heightMeasureSpec);
				int width = (int) (height * imageRatio);
				setMeasuredDimension(width, height);
			}
		} catch (Exception e) {
			// Any exception while measuring falls back to the plain ImageView measurement.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private static Picasso picaso;

	public static Picasso getPicaso() {
		return picaso;
	}

	/**
	 * Unlike the plain getter, this one creates the shared instance from the given context when
	 * none is set yet.
	 */
	public static Picasso getPicaso(Context context) {
		if (picaso == null) {
			setPicaso(Picasso.with(context));
		}

		return picaso;
	}

	public static void setPicaso(Picasso picaso) {
		OnlineImageView.picaso = picaso;
	}

}
