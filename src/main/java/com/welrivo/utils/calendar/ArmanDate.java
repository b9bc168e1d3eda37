package com.welrivo.utils.calendar;

import com.welrivo.utils.string.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Plain mutable date holder; the calendar its fields belong to depends on the caller, and hour and
 * minute stay 0 unless set directly.
 */
public class ArmanDate {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public String _hmString; // text following the date part (e.g. the time) when parsed from a string

	/**
	 * Copies only year, month and day; hour, minute and _hmString are left at their defaults.
	 */
	public ArmanDate(ArmanDate c){
		/*if there is no date available, fall back to the first day of the base year*/
		if(c != null)
		{
			this.year = c.year;
			this.month = c.month;
			this.day = c.day;
		}
		else{
			this.year = ArmanDateUtils.BaseYear;
			this.month = 1;
			this.day = 1;
		}
	}
	
	public ArmanDate(){
		init();
	}
	
	/**
	 * Fills the date from PersianCalendar.getToday() and leaves hour and minute untouched.
	 */
	private void init(){
		ArmanDate tmp = PersianCalendar.getToday();
		this.year = tmp.year;
		this.month = tmp.month;
		this.day = tmp.day;
		
		if(ArmanDateUtils.limitOneYear)
			PersianCalendar.correctDate(this);
	}
	
	public ArmanDate(int year, int month, int day){
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Accepts "y/m/d" or "y-m-d"; any parse failure, including a null argument, falls back to
	 * today's date.
	 */
	public ArmanDate(String yymmdd){
		try{
			String [] dateParts = StringUtils.Split(yymmdd, "/");
			if((dateParts == null) || (dateParts.length < 3))
				dateParts = StringUtils.Split(yymmdd, "-");

			// keep whatever follows the date part, e.g. a time such as hh:mm
			if (yymmdd.length() > 10) {
				// Assumes the date part is exactly ten characters, so "1402/1/5 10:30" would keep
				// the wrong suffix.
				_hmString = yymmdd.substring(10);
			}

			// Integer.valueOf throws on non-numeric parts, which sends control to the catch block
			// and init().
			year = Integer.valueOf(dateParts[0]);
			month = Integer.valueOf(dateParts[1]);
			day = Integer.valueOf(dateParts[2]);
		}
		catch (Exception exc)
		{
			init();
		}
	}

	/**
	 * Produces "yyyy/MM/dd HH:mm", for example 1402/01/05 09:07, with ASCII digits from the fixed
	 * locale.
	 */
	public String toString()
	{
		Locale loc = new Locale("en_US");
		return String.valueOf(year)+"/"+
			(String.format(loc,"%02d",month))+"/"+
			(String.format(loc,"%02d",day))+" "+
			(String.format(loc,"%02d",hour))+":"+
			String.format(loc,"%02d",minute);
	}
	public String toStringDay()
	{
		Locale loc = new Locale("en_US");
		return String.valueOf(year)+"/"+
			(String.format(loc,"%02d",month))+"/"+
			(String.format(loc,"%02d",day));
	}
	public String getMonth99()
	{
		if (month < 10)
			return "0" + month;
		else
			return String.valueOf(month);
	}
	
	public String getDay99()
	{
		if (day < 10)
			return "0" + day;
		else
			return String.valueOf(day);
	}
	
	/**
	 * Compares only the date part and ignores hour and minute; cd must not be null.
	 */
	public int compareTo(ArmanDate cd)
	{
		// Returns 0 if this and cd are equal
		// Returns 1 if this is greater than cd
		// Returns -1 if this is smaller than cd

		if (year == cd.year && month == cd.month && day == cd.day)
			return 0;

		else if (year > cd.year || ((year == cd.year) && (month > cd.month)) ||
				((year == cd.year && month == cd.month) && (day > cd.day))) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Shortens only years 1301 to 1399, so 1399 becomes "99" and 1402 stays "1402".
	 */
	public String getYear99()
	{
		if (year > 1300 && year < 1400) {
			return String.valueOf(year - 1300);
		} else {
			return String.valueOf(year);
		}
	}

	/**
	 * Reads the fields as Gregorian values in the device's default time zone, and seconds keep the
	 * current clock value.
	 */
	public Date toGeo()
	{
		Calendar geo = GregorianCalendar.getInstance();

		geo.set(year, month-1, day, hour, minute);
		return geo.getTime();
	}

	/**
	 * Appends a literal Z although the fields are local time, with no time-zone conversion.
	 */
	public String toStringDashT(){
		Locale loc = new Locale("en_US");
		return String.valueOf(year)+"-"+
				(String.format(loc,"%02d",month))+"-"+
				(String.format(loc,"%02d",day))+"T"+
				(String.format(loc,"%02d",hour))+":"+
				String.format(loc,"%02d",minute)+":00.000Z";
	}
}
