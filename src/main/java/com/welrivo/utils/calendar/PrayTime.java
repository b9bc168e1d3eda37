/*
 * Holds one day's six times, in the order PrayTimes reads them.
 */
package com.welrivo.utils.calendar;

public class PrayTime {

    public Time time1;
    public Time time2;
    public Time time3;
    public Time time4;
    public Time time5;
    public Time time6;
}
