/*
 * Stand-in for the Persian date picker's PersianCalendar: a Gregorian calendar that also reads
 * and sets its date in Shamsi fields (month 0..11), through the app's own conversions.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import com.welrivo.utils.calendar.ArmanDate;
import com.welrivo.utils.calendar.ArmanDateUtils;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    private ArmanDate shamsi() {
        return ArmanDateUtils.gregorian2Jalali(getTime());
    }

    public int getPersianYear() {
        return shamsi().year;
    }

    public int getPersianMonth() {
        return shamsi().month - 1;
    }

    public int getPersianDay() {
        return shamsi().day;
    }

    public void setPersianDate(int year, int month, int day) {
        ArmanDate g = ArmanDateUtils.jalali2Gregorian(new ArmanDate(year, month + 1, day));
        set(g.year, g.month - 1, g.day);
    }
}
