/*
 * Pairs a year with an array of day numbers, keeping the caller's array reference.
 */
package com.welrivo.utils.calendar;

public class IslamicYearMonthCounts {
	public int year;
	public int [] dayNumbers;
	
	public IslamicYearMonthCounts(int month, int year, int [] dayNumbers){
		this.year = year;
		this.dayNumbers = dayNumbers;
	}
}
