/*
 * Stand-in for Glide: loads a GIF or still image from a file or a raw resource into an
 * ImageView, on the calling thread. An animated GIF plays where the platform's decoder can run;
 * otherwise its first frame shows.
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
