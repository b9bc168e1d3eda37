/*
 * Supplies a wheel with 365 day rows centred on a given calendar date. Each row is built by the
 * parent text adapter and then relabelled here with its own month and day, shifted from the base
 * date by the row's distance from the middle row.
 */
package com.welrivo.UI.widget.calendar.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * DayArrayAdapter class.
 */

public class DayArrayAdapter extends AbstractWheelTextAdapter {
    // Count of days to be shown
    private final int daysCount = 365 - 1;

    // Calendar
    Calendar calendar;

    /**
     * Constructor
     */
    public DayArrayAdapter(Context context, Calendar calendar) {
        super(context, R.layout.time2_day, 0);

        this.calendar = calendar;

        setItemTextResource(R.id.time2_monthday);
    }


    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        Calendar newCalendar = (Calendar) calendar.clone();
        // The offset is index minus 182 (364 / 2), so index 0 is 182 days before the base date and
        // index 182 is the base date itself. Calendar.roll wraps within the same year rather than
        // moving into the next or previous year.
        newCalendar.roll(Calendar.DAY_OF_YEAR, index - daysCount / 2);

        View view = super.getItem(index, convertView, parent);
        TextView weekday = (TextView) view.findViewById(R.id.time2_monthday);

        SimpleDateFormat df = new SimpleDateFormat("M 月 dd 日");
        String date = df.format(newCalendar.getTime());
        weekday.setText(date);

        // Set text color
        weekday.setTextColor(0xFF111111);

        return view;
    }

    @Override
    public int getItemsCount() {
        // daysCount is 364, so the wheel has 365 rows, index 0 to 364.
        return daysCount + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Empty because getItem writes the date label itself after super.getItem returns.
        return "";
    }
}
