/*
 * Stand-in for android-crop's Crop. The crop screen can't be had: this starts an ACTION_EDIT
 * intent for a square crop of the source into the destination, for the request code the callers
 * expect back.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {

    public static final int REQUEST_CROP = 6709;

    private final Intent intent;

    private Crop(Uri source, Uri destination) {
        intent = new Intent(Intent.ACTION_EDIT).setDataAndType(source, "image/*")
                .putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        intent.putExtra("aspect_x", 1).putExtra("aspect_y", 1);
        return this;
    }

    public void start(Activity activity) {
        // Throws if no editor exists; android-crop needs none.
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
