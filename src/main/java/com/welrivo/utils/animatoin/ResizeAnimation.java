/*
 * Animates a view's layout width and height from start to end sizes over the given duration by
 * rewriting its layout params each frame.
 */
package com.welrivo.utils.animatoin;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

public class ResizeAnimation extends android.view.animation.Animation
{
    private View mView;
    private float mToHeight;
    private float mFromHeight;

    private float mToWidth;
    private float mFromWidth;

    public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight, int duration)
    {
        mToHeight = toHeight;
        mToWidth = toWidth;
        mFromHeight = fromHeight;
        mFromWidth = fromWidth;
        mView = v;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation; e.g. from 100 to 200 at time 0.5 gives 150, and the int casts drop
        // any fraction.
        float height =
                (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
        float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        p.height = (int) height;
        p.width = (int) width;
        // Changing the params alone does not resize the view; the layout pass applies them.
        mView.requestLayout();
    }
}
