package com.welrivo.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrivo.utils.convertors.ImageUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.file.FileUtils;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.Random;

public class OnlineImageAsCatch extends OnlineImageViewFitW {

	public OnlineImageAsCatch(Context context) {
		super(context);
	}

	public OnlineImageAsCatch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageUrl(final String url) {
		if (url != null && url.length() > 0) {
			String cached = SettingsManager.getInstance(getContext()).getStringValue(url);

			// A stored path means a copy was saved earlier; an empty or absent value falls through
			// to the network load.
			if (cached != null && cached.length() > 0) {
				getPicaso().load(cached).into(this);
			} else {
				getPicaso().load(url).into(this, new Callback() {

					@Override
					public void onSuccess() {
						saveBitmap(OnlineImageAsCatch.this, url);
					}

					@Override
					public void onError() {
						setImageResource(placeHolderId);
					}
				});
			}
		}
	}

	/**
	 * Reads the bitmap back from the view's current drawable, so it must run after the load has
	 * filled the view; with no drawable nothing is saved.
	 */
	public static void saveBitmap(ImageView iv, String url) {
		Context c = iv.getContext();
		Drawable dr = iv.getDrawable();
		if (dr != null) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) dr;

			saveBitmap(url, c, bitmapDrawable.getBitmap());
		}
	}

	protected static void saveBitmap(String url, Context c, Bitmap map) {
		if (map != null) {
			String folder = FileUtils.getPackStorageFolder(c);
			String fileName = folder + getFileName(folder);

			ImageUtils.writeBitmap(map, fileName, "png");

			SettingsManager.getInstance(c).saveString(url, "file://" + fileName);
		}
	}

	/**
	 * Picks a start between 100 and 100099, then counts up until no file with that name exists in
	 * the folder; e.g. if iCath500 exists, iCath501 is tried next.
	 */
	private static String getFileName(String folder) {
		Random r = new Random();
		int i = r.nextInt(100000) + 100;

		File file = new File(folder + "iCath" + i);

		while (file.exists()) {
			i++;
			file = new File(folder + "iCath" + i);
		}
		return "iCath" + i;
	}

}
