/*
 * Stand-in for the Persian date picker's DatePickerDialog: a dialog with year, month and day
 * wheels in Shamsi dates that hands the chosen date (month 0..11) to the listener.
 */
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    private PersianCalendar minDate;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setMinDate(PersianCalendar minDate) {
        this.minDate = minDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Plain NumberPicker wheels replace the library's calendar grid and year list, but the
        // chosen date still reaches the listener with month 0..11, as in the library.
        LinearLayout wheels = new LinearLayout(getActivity());
        // Only the year wheel respects setMinDate. Months and days before the minimum in that year
        // stay selectable, whereas the library's picker disables them.
        int minYear = minDate != null ? minDate.getPersianYear() : year - 100;
        yearPicker = picker(wheels, minYear, Math.max(year, minYear) + 100, Math.max(year, minYear));
        monthPicker = picker(wheels, 1, 12, month + 1);
        dayPicker = picker(wheels, 1, 31, day);
        NumberPicker.OnValueChangeListener lengths = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayPicker.setMaxValue(com.welrivo.utils.calendar.PersianCalendar.getMonthDaysNum(
                        yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(lengths);
        monthPicker.setOnValueChangedListener(lengths);
        lengths.onValueChange(null, 0, 0);
        return new AlertDialog.Builder(getActivity()).setView(wheels)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onDateSet(DatePickerDialog.this, yearPicker.getValue(),
                                    monthPicker.getValue() - 1, dayPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    private NumberPicker picker(LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
