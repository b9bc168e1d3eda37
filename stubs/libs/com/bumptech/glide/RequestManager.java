/* Stand-in for Glide's RequestManager: chooses an animated or a still load. */
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder asGif() {
        return new RequestBuilder(context, true);
    }

    public RequestBuilder asBitmap() {
        return new RequestBuilder(context, false);
    }
}
