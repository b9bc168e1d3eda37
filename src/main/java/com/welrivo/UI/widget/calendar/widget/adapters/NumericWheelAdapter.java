/*
 * Items are the integers from minValue to maxValue inclusive, and index i shows minValue+i through
 * String.format. With 1, 12 and "%02d" there are 12 items: index 0 shows "01" and index 11 shows
 * "12".
 */
package com.welrivo.UI.widget.calendar.widget.adapters;

import android.content.Context;

/**
 * The whole numbers from min to max, each written with the given format.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, 0, 0);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // String.format uses the default locale, so the digits follow it.
        return String.format(format, minValue + index);
    }
}
