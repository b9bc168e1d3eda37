/* Stand-in for Glide's RequestBuilder: decodes a file or a raw resource into an ImageView. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

public class RequestBuilder {

    private final Context context;
    private final boolean animated;
    private Object model;

    RequestBuilder(Context context, boolean animated) {
        this.context = context;
        this.animated = animated;
    }

    public RequestBuilder load(File file) {
        model = file;
        return this;
    }

    public RequestBuilder load(Integer resourceId) {
        model = resourceId;
        return this;
    }

    public void into(ImageView view) {
        if (model == null) {
            view.setImageDrawable(null);
            return;
        }
        if (animated) {
            try {
                ImageDecoder.Source source = model instanceof File ? ImageDecoder.createSource((File) model)
                        : ImageDecoder.createSource(context.getResources(), (Integer) model);
                Drawable drawable = ImageDecoder.decodeDrawable(source);
                view.setImageDrawable(drawable);
                if (drawable instanceof AnimatedImageDrawable)
                    ((AnimatedImageDrawable) drawable).start();
                return;
            } catch (Exception | LinkageError e) {
                // the still frame below
            }
        }
        // Decodes the image at full size, with none of Glide's downsampling to the view's size and
        // no caching.
        view.setImageBitmap(model instanceof File ? BitmapFactory.decodeFile(((File) model).getPath())
                : BitmapFactory.decodeResource(context.getResources(), (Integer) model));
    }
}
