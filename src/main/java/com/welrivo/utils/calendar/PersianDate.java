package com.welrivo.utils.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * The current moment in Shamsi fields: year, month (1..12), date (day of month), hours and
 * minutes.
 */
public class PersianDate {

	public int year;
	public int month;
	public int date;
	public int hours;
	public int minutes;

	public PersianDate() {
		// One Calendar reading feeds both the Shamsi date and the time, so they describe the same
		// moment.
		Calendar now = Calendar.getInstance();
		ArmanDate shamsi = ArmanDateUtils.gregorian2Jalali(new Date(now.getTimeInMillis()));
		year = shamsi.year;
		month = shamsi.month;
		date = shamsi.day;
		hours = now.get(Calendar.HOUR_OF_DAY);
		minutes = now.get(Calendar.MINUTE);
	}
}
