/*
 * Converts Jalali dates to Islamic dates by counting days from a fixed Jalali anchor and walking
 * the month lengths held by IslamicYearMonthManager. It falls back to
 * ArmanDateUtils.jalaliToIslamic when the date is before the anchor or past the table.
 * calculateMonth and getMonthIndex leave their results in the static fields item, daysSum and
 * islamicDays, which getIslamicDate then reads, so these calls must run back to back.
 */
package com.welrivo.utils.calendar;

import java.util.Enumeration;
import java.util.Vector;

public class NegarIslamicDate {
    private static final ArmanDate firstDay;
    private static IslamicYearMonthCounts item;
    /**
     * Scratch state written by the month search: item is the year being scanned, daysSum the
     * running total of month lengths, islamicDays the day of month found.
     */
    private static int islamicDays = -1, daysSum = 0;

    static {
        // Jalali day that maps to month 1 day 1 of the first table year: minus gives 0 on it, and
        // month 0 then yields day 0 + 30 − 30 + 1 = 1.
        firstDay = new ArmanDate(1389, 9, 16);
    }

    public static ArmanDate jalaliToIslamic(ArmanDate ad) {
        ArmanDate islamic = null;
        int jalali2IslamicDays = minus(ad, firstDay);
        if (jalali2IslamicDays != -1) {
            int index = calculateMonth(jalali2IslamicDays);
            if (index != -1)
                islamic = getIslamicDate(jalali2IslamicDays, item, index);
            else
                islamic = ArmanDateUtils.jalaliToIslamic(ad);
        } else {
            islamic = ArmanDateUtils.jalaliToIslamic(ad);
        }

        return islamic;
    }

    public static boolean jalali2IslamicIsDefined(ArmanDate ad) {
        int jalali2IslamicDays = minus(ad, firstDay);
        if (jalali2IslamicDays == -1)
            return false;

        int index = calculateMonth(jalali2IslamicDays);
        if (index == -1)
            return false;
        else
            return true;
    }

    /**
     * Resets daysSum once and lets it accumulate over every year in turn, so the count carries
     * across year boundaries; -1 means a zero length was reached, and -2 from one year means go on
     * to the next.
     */
    private static int calculateMonth(int days) {
        Vector<IslamicYearMonthCounts> items = IslamicYearMonthManager.getInstance().getItems();
        daysSum = 0;
        Enumeration<IslamicYearMonthCounts> e = items.elements();
        while (e.hasMoreElements()) {
            item = e.nextElement();
            int index = getMonthIndex(days, item.dayNumbers);
            if (index == -1)
                return -1;
            if (index != -2)
                return index;
        }
        return -1;
    }

    private static int getMonthIndex(int jalali2IslamicDays, int[] dayNumbers) {
        for (int i = 0; i < dayNumbers.length; i++) {
            daysSum += dayNumbers[i];
            if (dayNumbers[i] == 0)
                return -1; // can't determine
            if (daysSum >= jalali2IslamicDays + 1) {
                // For 35 days, month 0 brings the sum to 30 and month 1 to 60, which is at least
                // 36, giving day 35 + 30 − 60 + 1 = 6 of month 2.
                islamicDays = jalali2IslamicDays + dayNumbers[i] - daysSum + 1;
                return i;
            }
        }
        return -2; // month not found in this year
    }

    private static ArmanDate getIslamicDate(int days, IslamicYearMonthCounts namreh, int index) {

        return new ArmanDate(namreh.year, index + 1, islamicDays);
    }

    /**
     * Adds whole year lengths from ad2's year up to ad1's, then removes ad2's day of year and adds
     * ad1's; equal dates give 0.
     */
    public static int minus(ArmanDate ad1, ArmanDate ad2) {
        // ad1 must not be before ad2
        if (ad1.compareTo(ad2) == -1)
            return -1;

        int y = ad2.year;
        int days = 0;
        while (y < ad1.year) {
            days += 365;
            if (PersianCalendar.isLeapYear(y))
                days += 1;
            y++;
        }

        // for start day
        for (int m = 0; m < ad2.month - 1; m++)
            days -= ArmanDateUtils.jDaysInMonth[m];
        days -= ad2.day;

        // to end day
        for (int m = 0; m < ad1.month - 1; m++)
            days += ArmanDateUtils.jDaysInMonth[m];

        days += ad1.day;

        return days;
    }

    /**
     * A day of 30 is always the last; on day 29, the date after jcd is converted and checked for
     * being an Islamic first day.
     */
    public static boolean isIslamicLastMonthDay(ArmanDate jcd, ArmanDate today) {
        if (today.day < 29)
            return false;
        if (today.day == 30)
            return true;

        // today.day == 29
        ArmanDate tomorrow = new ArmanDate(jcd);
        tomorrow.day += 1;
        PersianCalendar.correctDate(tomorrow);

        ArmanDate family = NegarIslamicDate.jalaliToIslamic(tomorrow);
        if (family.day == 1)
            return true;
        else
            return false;
    }
}
