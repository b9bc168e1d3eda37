/*
 * Loads a table of daily times and a location name when an instance is built, then works out which
 * of the day's times comes next and how much of the wait remains. getTimes maps a Jalali date to a
 * row by its day of year. getNearestTime combines it with PersianCalendar.getToday to fill the
 * public fields nearestTime, nearestTimeTitle and progress.
 */
package com.welrivo.utils.calendar;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class PrayTimes {
    private static PrayTimes instance;
    private Vector<PrayTime> times = null;
    private StringBuffer location;

    public Time nearestTime;
    public StringBuffer nearestTimeTitle;
    public double progress;

    public PrayTimes() {
        initTimes();
    }

    public static PrayTimes getInstance() {
        if (instance == null)
            instance = new PrayTimes();
        return instance;
    }

    /**
     * With true, replaces the shared instance and reloads the table; with false, returns whatever
     * exists, possibly null.
     */
    public static PrayTimes getInstance(boolean makeNew) {
        if (makeNew) instance = new PrayTimes();
        return instance;
    }

    public PrayTime getTimes(ArmanDate date) {
        int order = PersianCalendar.getDayNumber(date);
        // Day numbers start at 1 and rows at 0, so the row is the day of year minus one.
        return times.elementAt(order - 1);
    }

    private void initTimes() {
        times = new Vector<PrayTime>();

        DataInputStream dis = new DataInputStream(null);
        try {
            // Reads up to 365 rows, each of six (hour, minute) byte pairs; the first failed read
            // ends the table early.
            while (times.size() < 365) {
                try {
                    PrayTime tmpT = new PrayTime();
                    tmpT.time1 = new Time(dis.readByte(), dis.readByte());
                    tmpT.time2 = new Time(dis.readByte(), dis.readByte());
                    tmpT.time3 = new Time(dis.readByte(), dis.readByte());
                    tmpT.time4 = new Time(dis.readByte(), dis.readByte());
                    tmpT.time5 = new Time(dis.readByte(), dis.readByte());
                    tmpT.time6 = new Time(dis.readByte(), dis.readByte());

                    // An hour of 24 in the sixth time is stored as 0.
                    if (tmpT.time6.hour == 24) tmpT.time6.hour = 0;

                    times.addElement(tmpT);
                } catch (Exception e) {
                    break;
                }
            }

            // After the rows come a length byte and that many two-byte characters, high byte
            // first, which form the location.
            int ll = dis.readByte();
            StringBuffer tmpStr = new StringBuffer(ll);
            for (int counter = 0; counter < ll; counter++) {
                int c1 = dis.readUnsignedByte() * 256;
                int c2 = dis.readUnsignedByte();
                tmpStr.append((char) (c1 + c2));
            }

            location = tmpStr;

            dis.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public StringBuffer getLocation() {
        return location;
    }

    public void getNearestTime() {
        ArmanDate ad2 = PersianCalendar.getToday();
        PrayTime pt = getTimes(ad2);
        long ts = GregorianDate.getTodayMiliseconds() / 1000l;

        // Seconds are folded into hours and minutes, and the hour is taken mod 24 to get a time of
        // day.
        Time now = new Time((int) (ts / 3600), (int) ((ts % 3600) / 60));
        now.hour %= 24;
        if ((now.compareTo(pt.time1) >= 0) && now.compareTo(pt.time3) < 0) {
            nearestTimeTitle = new StringBuffer("ظهر");
            nearestTime = pt.time3;
            // progress is remaining seconds over the interval length, from 1 at the start to 0 at
            // the target: with time1 05:00, time3 12:00 and now 08:30, it is 12600 / 25200 = 0.5.
            double divider = pt.time3.minusInSeconds(pt.time1);
            progress = pt.time3.minusInSeconds(now) / divider;// for zohr
        } else if (now.compareTo(pt.time3) >= 0 && now.compareTo(pt.time5) < 0) {
            nearestTimeTitle = new StringBuffer("مغرب");
            nearestTime = pt.time5;
            double divider = pt.time5.minusInSeconds(pt.time3);
            progress = pt.time5.minusInSeconds(now) / divider;// for maghreb
        } else {
            // Otherwise the target is the next day's time1, found by stepping the date one day and
            // normalizing it.
            ad2.day++;
            PersianCalendar.correctDate(ad2);
            PrayTime pt2 = getTimes(ad2);
            nearestTimeTitle = new StringBuffer("صبح");
            nearestTime = pt2.time1;
            // The interval runs from the next day's time5 to midnight and on to its time1.
            double divider = (new Time(24, 00)).minusInSeconds(pt2.time5)
                    + 60 * (pt2.time1.hour * 60 + pt2.time1.minute);

            // After 15:00, now is taken to be evening, so the remaining time crosses midnight;
            // before it, now is already past midnight.
            if (now.compareTo(new Time(15, 00)) > 0) {// for sobh
                double top = (new Time(24, 00)).minusInSeconds(now)
                        + pt2.time1.minusInSeconds(new Time(00, 00));
                progress = top / divider;
            } else
                progress = pt2.time1.minusInSeconds(now) / divider;
        }

    }

}
