/*
 * Provides a table of Islamic month lengths, one IslamicYearMonthCounts entry per year, filled
 * once in the constructor and shared through the instance that getInstance creates on first use.
 * NegarIslamicDate walks getItems() in insertion order, so years must be added consecutively. A
 * month length of 0 marks where the known data ends.
 */
package com.welrivo.utils.calendar;

import java.util.Enumeration;
import java.util.Vector;

public class IslamicYearMonthManager {
    private static IslamicYearMonthManager instance;
    private Vector<IslamicYearMonthCounts> items;

    public static IslamicYearMonthManager getInstance(){
        if (instance == null)
            instance = new IslamicYearMonthManager();

        return instance;
    }

    public IslamicYearMonthManager(){
        initial();
    }

    private void initial() {
        items = new Vector<IslamicYearMonthCounts>();

        // Month lengths in calendar order, index 0 for the first month; these twelve sum to 355
        // days.
        int[] dayNumbers = new int[12];
        dayNumbers[0] = 30;// محرم
        dayNumbers[1] = 30; // Safar
        dayNumbers[2] = 29; // Rabi` al-Awwal
        dayNumbers[3] = 30; // Rabi` al-Thani
        dayNumbers[4] = 30; // Jumada al-Awwal
        dayNumbers[5] = 30; // Jumada al-Thani
        dayNumbers[6] = 29; // رجب
        dayNumbers[7] = 30; // شعبان
        dayNumbers[8] = 29; // رمضان
        dayNumbers[9] = 29; // شوال
        dayNumbers[10] = 30;// ذیقعده
        dayNumbers[11] = 29;// ذیحجه
        IslamicYearMonthCounts namreh = new IslamicYearMonthCounts(-1, 1432, dayNumbers);
        items.add(namreh);

        // Only the first three months of the next year are known; the zeros from index 3 make
        // NegarIslamicDate treat later dates as undefined and fall back.
        int[] dayNumbers2 = new int[12];
        dayNumbers2[0] = 29;// محرم
        dayNumbers2[1] = 30; // Safar
        dayNumbers2[2] = 29; // Rabi` al-Awwal
        dayNumbers2[3] = 0; // Rabi` al-Thani
        dayNumbers2[4] = 0; // Jumada al-Awwal
        dayNumbers2[5] = 0; // Jumada al-Thani
        dayNumbers2[6] = 0; // رجب
        dayNumbers2[7] = 0; // شعبان
        dayNumbers2[8] = 0; // رمضان
        dayNumbers2[9] = 0; // شوال
        dayNumbers2[10] = 0;// ذیقعده
        dayNumbers2[11] = 0;// ذیحجه
        IslamicYearMonthCounts namreh2 = new IslamicYearMonthCounts(-1, 1433, dayNumbers2);
        items.add(namreh2);
    }

    /**
     * Linear scan by year; returns the first match, or null when no entry has that year.
     */
    public IslamicYearMonthCounts getYearMonth(int year) {
        Enumeration<IslamicYearMonthCounts> e = items.elements();
        while (e.hasMoreElements()) {
            IslamicYearMonthCounts ym = e.nextElement();
            if (ym.year == year)
                return ym;
        }
        return null;
    }

    /**
     * Returns the live vector, not a copy, so changes made by callers affect every later lookup.
     */
    public Vector<IslamicYearMonthCounts> getItems() {
        return items;
    }



}
