/*
 * Reads today's Gregorian date and time, either through Calendar or by cutting fixed positions out
 * of Date.toString(), whose layout is "EEE MMM dd HH:mm:ss zzz yyyy". Each getter takes its own
 * snapshot of the clock, so separate calls made around midnight can mix two days.
 */
package com.welrivo.utils.calendar;

import java.util.Calendar;
import java.util.Date;

public class GregorianDate {
	public static ArmanDate getToday() {
		Calendar cal = Calendar.getInstance();
        return new ArmanDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * An unmatched name leaves ii at 12, so it returns 13.
	 */
	private static int searchMonthByName(String month)
	{
		int ii = 0;
		while (ii < 12 && ArmanDateUtils.gMonthsEng[ii].compareTo(month) != 0)
			ii++;

		// month numbers are 1-based
		return ii + 1;
	}

	private static String getTodayDateAndTimeString()
	{
		// format is "EEE MMM dd HH:mm:ss zzz yyyy"
        return new Date().toString();
	}
	
	public static int getTodayYear() {
		String todayYear = getTodayDateAndTimeString();
		return Integer.valueOf(todayYear.substring(todayYear.length()-4));
	}

	public static int getTodayMonth() {
		String todayYear = getTodayDateAndTimeString();
		return searchMonthByName(todayYear.substring(4, 7));
	}

	public static int getTodayDay() {
		String todayYear = getTodayDateAndTimeString();
		return Integer.valueOf(todayYear.substring(8, 10));
	}
	
	/**
	 * Milliseconds since local midnight; for example, 01:02:03 gives 3723000.
	 */
	public static long getTodayMiliseconds() {		
		String todayYear = getTodayDateAndTimeString();

		int hh = Integer.valueOf(todayYear.substring(11, 13));
		int min = Integer.valueOf(todayYear.substring(14, 16));
		int ss = Integer.valueOf(todayYear.substring(17, 19));

		return (hh*(60*60) + min*60+ ss) * 1000;//  MilliSeconds;
	}
	
	/**
	 * 1-based in Sunday-first order, unlike the Saturday-first indices in ArmanDateUtils; an
	 * unmatched name gives 8.
	 */
	public static int getTodayWeekDay() {
		String todayYear = getTodayDateAndTimeString();

		String weekDayName = todayYear.substring(0, 3);
		int ii=0;
		while (ii<7 && ArmanDateUtils.gWeekDays[ii].compareTo(weekDayName)!=0)
			ii++;
		return ii + 1;
	}
}
