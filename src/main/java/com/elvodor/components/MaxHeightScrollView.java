/*
 * A ScrollView whose measured height can be capped by a maxHeight set in XML or through
 * setMaxHeight; a cap of zero or less leaves measuring to ScrollView unchanged.
 */
package com.elvodor.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.elvodor.R;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;

    /**
     * This constructor reads no attributes, so the cap stays 0 until setMaxHeight is called.
     */
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The value is in pixels and is read only in onMeasure, so it applies the next time the view
     * is measured.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The attribute is converted to whole pixels and defaults to 0; the TypedArray is
            // recycled right after reading.
            TypedArray attribute = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            maxHeight = attribute.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 0);
            attribute.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The parent's height spec is replaced, not combined. AT_MOST lets short content stay
            // smaller: with a 300 px cap, 120 px of content measures 120 px, while 900 px of
            // content measures 300 px and scrolls.
            int maxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, maxHeightMeasureSpec);
        }
    }

}
