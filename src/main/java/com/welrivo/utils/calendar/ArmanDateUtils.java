/*
 * Static helpers for dates held in ArmanDate: day-count conversions between Jalali and Gregorian,
 * a Gregorian-to-Islamic conversion through a Julian day number, Persian and English weekday and
 * month name lookups, and formatting of the current date and "hh:mm" times. Conversions chain:
 * jalaliToIslamic goes Jalali, then Gregorian, then Islamic. Persian weekday names come from
 * Jalali, then Gregorian, then java.util.Date, then an English short name, and finally a shared
 * Saturday-first index into gWeekDaysSorted and jWeekDays. ArmanDate months are 1-based while the
 * name and length arrays are 0-based, so lookups subtract 1.
 */
package com.welrivo.utils.calendar;

import android.annotation.SuppressLint;
import android.os.Build;

import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.string.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ArmanDateUtils {
	/**
	 * Year that the ArmanDate copy constructor falls back to when given null; it is public, static
	 * and mutable, so assigning it changes every later fallback.
	 */
	public static int BaseYear = 1390;
	public static boolean limitOneYear = false;
	
	static public final byte[] gDaysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	public final static byte[] jDaysInMonth = { 31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29 };
	
	/**
	 * Same Saturday-first order as gWeekDaysSorted, so an index matched in one picks the Persian
	 * name in the other.
	 */
	public final static String[] jWeekDays = {"شنبه", "يکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه" };
	public final static String[] jWeekDays1 = {"ش", "ي", "د", "س", "چ", "پ", "ج" };
	public final static String[] gWeekDays = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	public final static String[] gWeekDaysSorted = { "Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri" };
	public final static String[] gMonthsEng = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	public final static String[] gMonths = {"ژانويه", "فوريه", "مارس", "آوريل", "مي", "ژوئن", "جولاي", "آگوست", "سپتامبر", "اکتبر", "نوامبر", "دسامبر" };
	public final static String [] iMonths = { "محرم", "صفر", "ربيع الاول", "ربيع الثاني", "جمادي الاول", "جمادي الثاني", "رجب", "شعبان", "رمضان", "شوال", "ذي القعده", "ذي الحجه" };
	
	public final static String[] jMonths = {"فروردين", "ارديبهشت", "خرداد", "تير", "مرداد", "شهريور", "مهر", "آبان", "آذر", "دي", "بهمن", "اسفند" };
	public final static short[][] iMonthsCodes = { 
			{ 71, 140, 130, 73 }, 
			{ 115, 90, 130 },
			{ 131, 165, 48, 100, -2, 169, 75, 168, 65, 77 }, 
			{ 131, 165, 48, 100, -2, 169, 75, 152, 168, 67, 50 },
			{ 149, 70, 168, 135, 51, -2, 169, 75, 168, 65, 77 }, 
			{ 149, 70, 168, 135, 51, -2, 169, 75, 152, 168, 67, 50 },
			{ 131, 149, 166 }, 
			{ 119, 98, 164, 168, 69 }, 
			{ 131, 71, 110, 168, 69 },
			{ 119, 64, 169, 77 }, 
			{ 133, 51, -2, 169, 75, 86, 98, 134, 61 }, 
			{ 133, 51, -2, 169, 75, 140, 148, 60 },
			{ 71, 140, 130, 73 }, 
			{ 115, 90, 130 }, 
			{ 131, 165, 48, 100, -2, 169, 75, 168, 65, 77 }, 
			{ 131, 165, 48, 100, -2, 169, 75, 152, 168, 67, 50 },
			{ 149, 70, 168, 135, 51, -2, 169, 75, 168, 65, 77 }, 
			{ 149, 70, 168, 135, 51, -2, 169, 75, 152, 168, 67, 50 },
			{ 131, 149, 166 }, 
			{ 119, 98, 164, 168, 69 }, 
			{ 131, 71, 110, 168, 69 },
			{ 119, 64, 169, 77 }, 
			{ 133, 51, -2, 169, 75, 86, 98, 134, 61 },
			{ 133, 51, -2, 169, 75, 140, 148, 60 }, 
	};

	public final static short[][] jMonthCodes = {
		{91, 130, 65, 131, 135, 52-3, 68 }, {169, 131, 135, 49, 164, 58, 118, 158 }, { 137,	130, 135, 169, 135 }, { 157, 48,	130 }, 
		{ 71,	130,	135,	169, 135 }, { 119,	58,	130,	49, 64, 131 }, { 71,	58,	130 }, { 175,	165,	168, 69 }, { 175,	133,	131}, 
		{ 135, 51}, { 165, 58, 70, 68}, {169,	123,	90,66,134 }
	};
	
	public final static short[][] jWeekdayCodes = {
		{119,	66,	164, 60}, { 49, 82, 118,	66, 164, 60}, { 135,	65, 119,	66, 164, 60}, 
		{ 123, 60, -2,	119,	66, 164, 60}, { 145,	58, 168, 131, 119,	66, 164, 60}, 
		{ 161,	66, 148, 118, 66, 164, 60}, { 149,	70, 98, 60}
	};
	
	private static Date now;
	
	/**
	 * The English weekday is matched case-insensitively by prefix, so "Saturday" and "sat" both
	 * give index 0; if nothing matches, no weekday is appended. cd.month must be 1 to 12 to index
	 * jMonths.
	 */
	public static String getPreviewMidleDate(ArmanDate cd, String gweekday) {
		gweekday = gweekday.toLowerCase();
		int i = 0;
		StringBuffer str = new StringBuffer();
		while (i < gWeekDaysSorted.length) {
			if (!gweekday.startsWith(gWeekDaysSorted[i].toLowerCase()))
				i++;
			else {
				str.append(jWeekDays[i]);
				break;
			}
		}
		str.append(" " + cd.day);
		str.append(" " + jMonths[cd.month - 1]);
		return str.toString();
	}
	
	public static String getGeoDayOfWeek(Date d){
		// Calendar.getDisplayName exists only from API level 9, so older devices get an empty
		// name.
		if (Build.VERSION.SDK_INT < 9)
			return "";

		Calendar c = new GregorianCalendar();
		c.setTime(d);
		return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
	}
	
	public static int getWeekDayIndex(Date d)
	{
		String week = getGeoDayOfWeek(d);
		
		for (int i = 1; i <= gWeekDaysSorted.length; i++)
			if (week.compareTo(gWeekDaysSorted[i - 1]) == 0)
				return i;

		return 0;
	}
	
	public static String getPersianWeekDay(ArmanDate cd)
	{
		// The converted date has hour and minute 0, so toGeo lands on local midnight of that
		// Gregorian day.
		return getPersianWeekDay(getGeoDayOfWeek(jalali2Gregorian(cd).toGeo()));
	}
	
	public static String getPersianWeekDay(String week)
	{
		week = week.toLowerCase();
		int i = 0;
		while (i < gWeekDaysSorted.length)
			if (week.startsWith(gWeekDaysSorted[i].toLowerCase()))
				return jWeekDays[i];
			else
				i++;
		return "";
	}
	
	public static String getPersianWeekDay(int code)
	{
		if (code <= 0 || code > jWeekDays.length)
			return "";
		else
			return jWeekDays[code - 1];
	}

	public static ArmanDate gregorian2Jalali(Date D)
	{
		// format is yyyy/mm/dd
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
		// Goes through text so that ArmanDate(String) splits the parts; if that parse fails, the
		// constructor fills in today's Persian date instead.
		return gregorian2Jalali(new ArmanDate(f.format(D)));
	}

	/**
	 * Counts days from Gregorian 1600/01/01 and rebuilds a Jalali date from them. Example
	 * 2024/03/20: 154863 days to the year start, plus 59 for January and February, plus 1 leap
	 * day, plus 19, minus 79 gives 154863. That is 12 cycles with 10227 left, exactly 7 blocks of
	 * 1461, so jy = 979 + 396 + 28 = 1403 with 0 days left: 1403/01/01.
	 */
	public static ArmanDate gregorian2Jalali(ArmanDate c){
		int gy2;
		int gd;
		int gm = gd = gy2 = 0;
		int gy = c.year - 1600;
		int gm2 = c.month - 1;
		int gd2 = c.day - 1;
		int gy3 = 365 * gy + (gy + 3) / 4 - (gy + 99) / 100 + (gy + 399) / 400;
		for (int i = 0; i < gm2; i++)
		{
			gy3 = gy3 + gDaysInMonth[i];
		}
		// gy has the same leap pattern as the full year because 1600 is a multiple of 400; the
		// extra day counts only once February is past.
		if (gm2 > 1 && (gy % 4 == 0 && gy % 100 != 0 || gy % 400 == 0))
		{
			gy3++;
		}
		// The 79-day shift makes day 0 Jalali 979/01/01, which is day 79 of Gregorian 1600 (31 +
		// 29 + 19, since 1600 is leap).
		gy3 = gy3 + gd2 - 79;
		// 12053 days make one 33-year jalali cycle
		int jNp = gy3 / 12053;
		gy3 = gy3 % 12053;
		int jy = 979 + 33 * jNp + 4 * (gy3 / 1461);
		gy3 = gy3 % 1461;
		if (gy3 >= 366)
		{
			gy3 = gy3 - 1;
			jy = jy + (gy3 / 365);
			gy3 = gy3 % 365;
		}
		// Stops after the eleventh month, so the twelfth takes whatever remains, including a 30th
		// day that jDaysInMonth does not list.
		for (gy2 = 0; gy2 < 11 && gy3 >= jDaysInMonth[gy2];  gy2++)
		{
			gy3 = gy3 - jDaysInMonth[gy2];
		}
		gm = gy2 + 1;
		gd = gy3 + 1;
		return new ArmanDate(jy, gm, gd);
	}
	
	/**
	 * Inverse of gregorian2Jalali. Example 1403/01/01: 154760 + 96 + 7 = 154863 days, plus 79
	 * gives 154942. One 146097-day block sets the year to 2000 with 8845 left, and six 1461-day
	 * blocks add 24, giving 2024 with 79 left. 2024 is leap, so 79 - 31 - 29 leaves 19, giving
	 * 2024/03/20.
	 */
	public static ArmanDate jalali2Gregorian(ArmanDate c){
		int gy2;
		int gd;
		int gm = gd = gy2 = 0;
		int leap_gy;
		// true while the current gregorian year is a leap year
		boolean gregorian = true;
		int jy = c.year - 979;
		int jm = c.month - 1;
		int jd = c.day - 1;
		// Days from Jalali 979/01/01 to the start of year jy: 8 leap days per full 33-year cycle
		// plus ((jy % 33) + 3) / 4 for the partial cycle.
		int jy3 = 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4;
		for (int i = 0; i < jm; i++)
		{
			jy3 = jy3 + jDaysInMonth[i];
		}
		jy3 = jy3 + jd + 79;
		leap_gy = jy3 / 146097 * 400 + 1600;
		jy3 = jy3 % 146097;
		// After the first century of a 400-year block (36525 days, its first year leap), centuries
		// have 36524 days. A date in a century's first year is in a non-leap year; otherwise the
		// day added back keeps the 1461-day blocks below aligned.
		if (jy3 >= 36525)
		{
			jy3 = jy3 - 1;
			leap_gy = leap_gy + (jy3 / 36524) * 100;
			jy3 = jy3 % 36524;
			if (jy3 >= 365)
			{
				jy3 = jy3 + 1;
			}
			else
			{
				gregorian = false;
			}
		}
		leap_gy = leap_gy + (jy3 / 1461) * 4;
		jy3 = jy3 % 1461;
		if (jy3 >= 366)
		{
			gregorian = false;
			jy3 = jy3 - 1;
			leap_gy = leap_gy + jy3 / 365;
			jy3 = jy3 % 365;
		}
		for (gy2 = 0; jy3 >= (Integer)((gy2 == 1 && gregorian == true)?(gDaysInMonth[gy2] + 1):gDaysInMonth[gy2]);  gy2++)
		{
			jy3 = jy3 - ((gy2 == 1 && gregorian == true) ? (gDaysInMonth[gy2] + 1) : gDaysInMonth[gy2]);
		}
		gm = gy2 + 1;
		gd = jy3 + 1;
		return new ArmanDate(leap_gy, gm, gd);
	}
	
	/**
	 * Computes a Julian day number, then maps it onto a 30-year tabular Islamic cycle of 10631
	 * days. Dates after 1582/10/14 use the Gregorian formula and earlier ones the Julian-calendar
	 * formula; for example, 2000/01/01 gives 2451545.
	 */
	public static ArmanDate gregorian2Islamic(ArmanDate c) {
		int m, d;
		ArmanDate dat;
		int day = c.day;
		int month = c.month;
		int year = c.year;
		int jdm = 0;
		if (year > 1582 || ((year == 1582) && (month > 10)) || (((year == 1582) && (month == 10)) && (day > 14))) {
			// (month - 14) / 12 is integer division: -1 for January and February and 0 otherwise,
			// so those two months count at the end of the previous year.
			jdm = day - 32075 + intPart(1461 * (year + 4800 + intPart((month - 14) / 12)) / 4) + intPart(367 * (month - 2 - 12 * intPart((month - 14) / 12)) / 12) - intPart(3 * intPart((year + 4900 + intPart((month - 14) / 12)) / 100) / 4);
		} else {
			jdm = 367 * year - intPart(7 * (year + 5001 + intPart(((float)(month - 9) / 7))) / 4) + intPart(275 * month / 9) + day + 1729777;
		}
		int crctNumd = jdm - 1948440 + 10632;
		int n = intPart(((float)(crctNumd - 1) / 10631));
		int crctd = crctNumd - (10631 * n) + 354;
		int j = (intPart(((float)(10985 - crctd) / 5316))) * (intPart(((float)(50 * crctd) / 
		(float)17719))) + (intPart(((float)crctd / (float)5670))) * (intPart(((float)(43 * crctd) / (float)15238)));
		int crctd2 = crctd - (intPart(((float)(30 - j) / 15))) * (intPart(((float)(17719 * j) / 50))) - (intPart(((float)j / 16))) * (intPart(((float)(15238 * j) / (float)43))) + 29;
		m = intPart(((float)(24 * crctd2) / 709));
		d = crctd2 - (intPart(((float)(709 * m) / 24)));
		// Each cycle adds 30 years; the 10632 added to crctNumd puts one extra cycle into n, which
		// the - 30 removes.
		int y = (30 * n) + j - 30;
		dat = new ArmanDate(y, m, d);
	    return dat;
	}
	
	public static ArmanDate jalaliToIslamic(ArmanDate c) {
		return gregorian2Islamic(jalali2Gregorian(new ArmanDate(c)));
	}
	
	public static int intPart(float floatNum) {
		int num;
		return (num = (int) floatNum) > 0 ? num : num;
	}
	
	/**
	 * Returns epoch milliseconds for the Gregorian equivalent in the default time zone, with
	 * seconds and milliseconds set to 0.
	 */
	public static long getDateTime(ArmanDate date, Time time) {
		date = ArmanDateUtils.jalali2Gregorian(date);
		
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MONTH, date.month - 1);
		cal.set(Calendar.DATE, date.day);
		cal.set(Calendar.YEAR, date.year);
		cal.set(Calendar.HOUR_OF_DAY, time.hour);
		cal.set(Calendar.MINUTE, time.second);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		Date d = cal.getTime();
		return d.getTime();
	}
	
	/**
	 * Checks shape and ranges only: "/" is the only separator, any day up to 31 passes in every
	 * month, and non-numeric parts throw and end in false.
	 */
	public static boolean isValidDate(String value) {
		if (value == null)
			return false;
		try {
			String [] dateParts = StringUtils.Split(value, "/");
			if (dateParts.length < 3)
				return false;
			//year
			if (Integer.valueOf(dateParts[0]) <= 0)
				return false;
			//month
			int mm = Integer.valueOf(dateParts[1]);
			if (mm <= 0 || mm > 12)
				return false;
			//day
			int dd = Integer.valueOf(dateParts[2]);
			if (dd <= 0 || dd > 31)
				return false;
			return true;
		} catch (Exception ex) { }
		return false;
	}
	
	public static boolean isRamadan() {
		ArmanDate today = new ArmanDate(PersianCalendar.getToday());
		today = jalaliToIslamic(today);
		return today.month == 9;
	}
	
	public static String getCurrentShamsidate(){
		Locale loc = new Locale("en_US");
		PersianDate pt = new PersianDate();
		return String.valueOf(pt.year) + "/" + (String.format(loc, "%02d", pt.month)) + "/" + (String.format(loc, "%02d", pt.date));
	}
	
	public static String getCurrentFullTime(){
		Locale loc = new Locale("en_US");
		PersianDate pt = new PersianDate();
		return (String.format(loc, "%02d", pt.hours)) + ":"
				+ (String.format(loc, "%02d", pt.minutes));
	}
	
	public static ArmanDate getCurrentShamsiFullDate(){
		PersianDate pt = new PersianDate();
		ArmanDate shamsiDate = new ArmanDate();
		shamsiDate.year = pt.year;
		shamsiDate.month = pt.month;
		shamsiDate.day = pt.date;
		shamsiDate.hour = pt.hours;
		shamsiDate.minute = pt.minutes;
		return shamsiDate;
	}
	
	public static Date addDays(Date dt, int days) {
		Calendar c = new GregorianCalendar();
		c.setTime(dt);
		c.add(Calendar.DATE, days);
		return c.getTime();
	}
	
	public static String getCurrentShamsiFullDateAsNumber() {
		Locale loc = new Locale("en_US");
		PersianDate pt = new PersianDate();
		return String.valueOf(pt.year) + 
				(String.format(loc, "%02d", pt.month)) + 
				(String.format(loc, "%02d", pt.date)) + 
				(String.format(loc, "%02d", pt.hours)) +
				(String.format(loc, "%02d", pt.minutes));
	}
	
	public static Date getNow() {
		return new Date();
	}
	
	public static String getNowGeo(String seperator) {
		Date dt = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy" + seperator + "MM" + seperator + "dd");
		return format.format(dt);
	}
	
	public static boolean isEqual(ArmanDate t1, ArmanDate t2) {
		return t1.day == t2.day &&
			t1.month == t2.month &&
			t1.year == t2.year;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static ArmanDate getDateFromLong(long value) {
		String pattern = "MMddyyyy";

        SimpleDateFormat sdf = new SimpleDateFormat (pattern);
        String date = sdf.format (new Date(value * 1000));
        
        int month = Integer.parseInt(date.substring(0, 2));
        int day = Integer.parseInt(date.substring(2, 4));
        int year = Integer.parseInt(date.substring(4, 8));
        
        return new ArmanDate(year, month, day);
	}
	
	public static int getWeekDayIndex(String dayofWeek) {
		for (int ii = 0; ii < gWeekDaysSorted.length; ii++)
			if (gWeekDaysSorted[ii].equals(dayofWeek))
				return ii;
		return 0;
	}
	
	/**
	 * Example: "10:45" + "01:30" gives 75 minutes, which becomes 15 with one hour carried, so the
	 * result is "12:15". Only one hour is carried or borrowed and the hour is not wrapped, so
	 * "23:50" + "00:20" gives "24:10". If either string lacks two parts, temp is returned
	 * unchanged.
	 */
	public static String addTime(String temp, String p) {
		String[] tempParts = temp.split(":");
		if (tempParts != null && tempParts.length >= 2) {
			int tempHour = Convertor.toInt32(tempParts[0]);
			int tempMinute = Convertor.toInt32(tempParts[1]);
			
			String[] pParts = p.split(":");
			
			if (pParts != null && pParts.length >= 2){
				int pHour = Convertor.toInt32(pParts[0]);
				int pMinute = Convertor.toInt32(pParts[1]);
				
				tempMinute += pMinute;
				if (tempMinute > 59) {
					tempMinute = tempMinute - 60;
					tempHour = tempHour + 1;
				}
				else if (tempMinute < 0){
					tempMinute = tempMinute + 60;
					tempHour = tempHour - 1;
				}
				tempHour += pHour;
				return getValidTime(tempHour, tempMinute);
			}
		}
		return temp;
	}
	
	public static int getMonthIndex(String month){
		for(int i=0; i < gMonthsEng.length; i++){
			if (gMonthsEng[i].equals(month))
				return i + 1; 	
		}
		return 0;
	}
	
	public static String getValidTime(int tempHour, int tempMinute) {
		Locale loc = new Locale("en_US");
		return (String.format(loc, "%02d", tempHour)) + ":" + 
				(String.format(loc, "%02d", tempMinute));
	}
}
