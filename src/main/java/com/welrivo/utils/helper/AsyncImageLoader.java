/*
 * Loads a bitmap off the UI thread and shows it in an ImageView. doInBackground either reuses a
 * cached bitmap keyed by the link or downloads it through ImageUtils, then hands the result to
 * setImageViewBitmap. That method posts the view update to the activity's UI thread and also
 * applies the optional layout params.
 */
package com.welrivo.utils.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrivo.utils.convertors.ImageUtils;

public class AsyncImageLoader extends AsyncTask<String, Void, Void>
{

	private Activity context;
	private ImageView imageview;
	private String imageLink;
	private ViewGroup.LayoutParams lp;
	/**
	 * The LruCache does not override sizeOf, so each entry counts as one unit and the cache holds
	 * up to 50 bitmaps, whatever their byte size.
	 */
	private LruCache<String, Bitmap> cacheList = new LruCache<String, Bitmap>(50);

	public AsyncImageLoader(Activity context, ImageView imageview, String imageLink)
	{
		this.context = context;
		this.imageview = imageview;
		this.imageLink = imageLink;
	}

	public AsyncImageLoader(Activity context, ImageView imageview, String imageLink, ViewGroup.LayoutParams lp)
	{
		this.context = context;
		this.imageview = imageview;
		this.imageLink = imageLink;
		this.lp = lp;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		Bitmap bmp;

		// The execute() params are ignored; the link passed to the constructor is the cache key
		// and the URL.
		if (cacheList.get(imageLink) == null)
		{
			bmp = ImageUtils.getImageByURL(imageLink);
			// A null link or a failed download returns early, so the ImageView keeps whatever it
			// showed before and nothing is cached.
			if (imageLink != null && bmp != null)
			{
				cacheList.put(imageLink, bmp);
			} else
				return null;
		} else
			bmp = cacheList.get(imageLink);

		setImageViewBitmap(bmp);

		return null;
	}

	private void setImageViewBitmap(final Bitmap bmp)
	{

		// Views may only be changed on the UI thread, and doInBackground runs on a worker thread,
		// so the update is posted through the activity.
		context.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				imageview.setImageBitmap(bmp);
				if (lp != null)
				{
					imageview.setLayoutParams(lp);

				}
			}
		});
	}
}
