package com.elvodor.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrivo.UI.widget.imageview.CircleImageView;
import com.welrivo.utils.convertors.ImageUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.file.FileUtils;
import com.elvodor.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Cache files
 */

public class ProfileImageAsCatch extends CircleImageView {
    /**
     * Drawable shown when the network load fails; it is public so callers can change it per view.
     */
    public int placeHolderId = R.drawable.no_image_profile;
    /**
     * Shared by all instances: the first constructor to run sets it, and later constructors reuse
     * it.
     */
    private static Picasso picaso;

    public ProfileImageAsCatch(Context context) {
        super(context);
        if (getPicaso() == null)
            setPicaso(Picasso.with(context));
    }

    public ProfileImageAsCatch(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getPicaso() == null)
            setPicaso(Picasso.with(context));
    }

    public static Picasso getPicaso() {
        return picaso;
    }

    public static void setPicaso(Picasso picaso) {
        ProfileImageAsCatch.picaso = picaso;
    }

    /**
     * A null or empty URL is ignored, and the current image stays as it is.
     */
    public void setImageUrl(final String url) {
        if (url != null && url.length() > 0) {
            String filename = SettingsManager.getInstance(getContext()).getStringValue(url);
            if (filename != null && filename.length() > 0) {
                getPicaso().load(filename).into(this);
            } else {
                getPicaso().load(url).into(this, new Callback() {
                    @Override
                    public void onSuccess() {
                        saveBitmap(ProfileImageAsCatch.this, url);
                    }

                    @Override
                    public void onError() {
                        setImageResource(placeHolderId);
                    }
                });
            }

        }
    }

    public static void saveBitmap(ImageView imageView, String url) {
        Context context = imageView.getContext();
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // The displayed drawable is cast to BitmapDrawable; when the view has no drawable yet,
            // nothing is saved.
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            saveBitmap(url, context, bmp);
        }
    }

    protected static void saveBitmap(String url, Context context, Bitmap bmp) {
        if (bmp != null) {
            String folderName = FileUtils.getPackStorageFolder(context);
            String fileName = folderName + getFileName(url);
            ImageUtils.writeBitmap(bmp, fileName, "png");
            SettingsManager.getInstance(context).saveString(url, "file://" + fileName);
        }
    }


    private static String getFileName(String url) {
        // The name comes from the URL's hash, which can be negative: a hash of -42 gives
        // iCathProfile-42. The caller prefixes the folder path.
        return "iCathProfile" + url.hashCode();
    }
}
