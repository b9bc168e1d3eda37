/*
 * Represents an hour, minute and second time of day, with parsing from "H:M" text, padded and
 * compact formatting, and ordering and differences that ignore the seconds field.
 */
package com.welrivo.utils.calendar;

import com.welrivo.utils.string.StringUtils;

public class Time {
    public int hour;
    public int minute;
    public int second;

    public Time(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public Time(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Defaults to 08:00:00, as do a null copy source and a blank part in the string form.
     */
    public Time() {
        this.hour = 8;
        this.minute = 0;
        this.second = 0;
    }

    public Time(Time t) {

        if (t == null) {
            this.hour = 8;
            this.minute = 0;
            this.second = 0;
            return;
        }
        this.hour = t.hour;
        this.minute = t.minute;
        this.second = t.second;

    }

    public Time(String time) {
        String[] tmp = StringUtils.Split(time, ":");

        // With fewer than two parts, all fields stay 0; non-numeric parts make Integer.valueOf
        // throw.
        if (tmp == null || tmp.length <= 1)
            return;

        if (tmp[0].trim().length() > 0 && tmp[1].trim().length() > 0) {
            this.hour = Integer.valueOf(tmp[0].trim());
            this.minute = Integer.valueOf(tmp[1].trim());
            this.second = 0;
        } else {
            this.hour = 8;
            this.minute = 0;
            this.second = 0;
        }

    }

    /**
     * Pads hour and minute to two digits, so 7:5 gives "07:05"; seconds are left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (this.hour < 10)
            sb.append("0");
        sb.append(this.hour + ":");
        if (this.minute < 10)
            sb.append(0);

        sb.append(this.minute);
        return sb.toString();
    }

    public String toStringWithSeconds() {
        StringBuffer sb = new StringBuffer();
        if (this.hour < 10)
            sb.append("0");
        sb.append(this.hour + ":");
        if (this.minute < 10)
            sb.append(0);

        sb.append(this.minute + ":");
        if (this.second < 10)
            sb.append(0);

        sb.append(this.second);
        return sb.toString();
    }

    /**
     * The hour is unpadded and the minute padded: 7:5 gives "7:05".
     */
    public String toStringCompact() {
        if (this.minute < 10)
            return this.hour + ":0" + this.minute;
        else
            return this.hour + ":" + this.minute;
    }

    public String getHourTwoDigits() {
        if (this.hour < 10)
            return "0" + this.hour;
        else
            return String.valueOf(this.hour);
    }

    public String getMinuteTwoDigits() {
        if (this.minute < 10)
            return "0" + this.minute;
        else
            return String.valueOf(this.minute);
    }

    /**
     * Orders by hour, then minute; seconds are ignored, so 10:00:05 and 10:00:50 compare equal.
     */
    public int compareTo(Time t) {
        if (this.hour == t.hour && this.minute == t.minute)
            return 0;

        else if (this.hour > t.hour || (this.hour == t.hour && this.minute > t.minute)) {
            return 1;
        } else
            return -1;
    }

    public double minusInSeconds(Time t) {
        // Signed difference from t, ignoring seconds: 12:00 minus 05:30 is 60 × (7 × 60 − 30) =
        // 23400.
        return 60 * ((hour - t.hour) * 60 + minute - t.minute);
    }

}
