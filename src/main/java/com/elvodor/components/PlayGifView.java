/*
 * An ImageView that plays a GIF file through Glide and can swap it for a still bitmap of the same
 * file and back.
 */
package com.elvodor.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

@SuppressLint("AppCompatCustomView")
public class PlayGifView extends ImageView {

    private File _stream;


    public PlayGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStream(File stream, Activity activity) {
        this._stream = stream;
        Glide.with(getContext()).asGif().load(this._stream).into(this);
    }

    /**
     * Does nothing until setStream has supplied a file.
     */
    public void reload() {
        if (this._stream == null)
            return;
        Glide.with(getContext()).asGif().load(this._stream).into(this);
    }

    /**
     * Loading the file as a bitmap shows a still image instead of the animation; contiunue loads
     * it as a GIF again.
     */
    public void pause() {
        Glide.with(getContext()).asBitmap().load(this._stream).into(this);
    }

    public void contiunue() {
        Glide.with(getContext()).asGif().load(this._stream).into(this);
    }

}
