/*
 * Gives today's Islamic date by passing today's Gregorian date through gregorian2Islamic.
 */
package com.welrivo.utils.calendar;

public class IslamicDate {
	public static ArmanDate getToday() {
		return ArmanDateUtils.gregorian2Islamic(GregorianDate.getToday());
	}
}
