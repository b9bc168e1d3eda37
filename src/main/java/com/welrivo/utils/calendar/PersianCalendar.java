/*
 * Does Jalali calendar arithmetic: month lengths, leap years, day differences, day-of-year
 * indexes, weekday lookup and stepping dates by day, week and month. Month lengths come from
 * ArmanDateUtils.jDaysInMonth for months 1 to 11 and from isLeapYear for month 12. correctDate
 * normalizes a date after a caller shifts its day by one and, when ArmanDateUtils.limitOneYear is
 * set, clamps it into ArmanDateUtils.BaseYear. Several stepping methods change the date passed in
 * as well as returning one.
 */
package com.welrivo.utils.calendar;

public class PersianCalendar {
    private volatile static ArmanDate today, tomorrow;

    public static int getFirstDayOfMonth(int year, int month) {
        return PersianCalendar.getWeekDay(new ArmanDate(year, month, 1));
    }

    public static int getMonthDaysNum(int year, int month) {
        // Months 1 to 11 come from the table; month 12 has 30 days in a leap year and 29
        // otherwise.
        if (month < 12)
            return ArmanDateUtils.jDaysInMonth[month - 1];
        else if (isLeapYear(year))
            return 30;
        else
            return 29;
    }

    public static ArmanDate getToday() {
        ArmanDate ad = ArmanDateUtils.gregorian2Jalali(GregorianDate.getToday());
        // With the one-year limit, a today outside BaseYear is clamped to its first or last day.
        if ((ArmanDateUtils.limitOneYear))
            correctDate(ad);
        today = ad;
        return ad;
    }

    public static int getWeekDay(ArmanDate date) {
        ArmanDate today = ArmanDateUtils.gregorian2Jalali(GregorianDate.getToday());
        int todayWeekDay = GregorianDate.getTodayWeekDay();
        int deltaDays = minus(date, today);
        // The unsigned distance is reduced mod 7 and given the sign of compareTo; with 1 for a
        // later date, 10 days ahead of weekday 2 gives (2 + 3) % 7 = 5, and 10 days back gives 2 −
        // 3 = −1, lifted to 6 below.
        int deltaDayOfWeek = (deltaDays % 7) * date.compareTo(today);
        int weekDay = (todayWeekDay + deltaDayOfWeek) % 7;
        if (weekDay < 0) {
            weekDay += 7;
        }
        return weekDay;
    }

    public static boolean isLeapYear(int year) {
        // Arithmetic rule over a repeating 2820-year cycle; years up to 0 use a first subtraction
        // shifted by one.
        if (year > 0)
            return (((((((year - 474) % 2820) + 474) + 38) * 682) % 2816) < 682);
        else
            return (((((((year - 473) % 2820) + 474) + 38) * 682) % 2816) < 682);
    }

    public static int minus(ArmanDate ad1, ArmanDate ad2) {
        // Swaps the arguments when ad1 is earlier, so the result is the unsigned number of days
        // between them.
        if (ad1.compareTo(ad2) == -1) {
            ArmanDate empty = ad1;
            ad1 = ad2;
            ad2 = empty;
        }

        int y = ad2.year;
        int days = 0;
        while (y < ad1.year) {
            days += 365;
            if (isLeapYear(y))
                days += 1;
            y++;
        }

        // for start day
        for (int m = 0; m < ad2.month - 1; m++)
            days -= ArmanDateUtils.jDaysInMonth[m];
        days -= ad2.day;

        // to end day
        for (int m = 0; m < ad1.month - 1; m++)
            days += ArmanDateUtils.jDaysInMonth[m];

        days += ad1.day;

        return days;
    }

    /**
     * Returns 0 when nothing changed, 1 after rolling into the next month, -1 after rolling back
     * into the previous month, and 2 when the limit clamped the date.
     */
    public static int correctDate(ArmanDate nam) {
        int baseYear = ArmanDateUtils.BaseYear;

        // A month of 13 becomes month 1 of the next year, with the day left as is.
        if (nam.month > 12) {
            nam.year++;
            nam.month = 1;
        }

        if (ArmanDateUtils.limitOneYear) {
            if (nam.year <= baseYear - 1) {
                nam.year = baseYear;
                nam.month = 1;
                nam.day = 1;
                return 2;
            } else if (nam.year >= baseYear + 1) {
                nam.year = baseYear;
                nam.month = 12;

                if (isLeapYear(nam.year))
                    nam.day = 30;
                else
                    nam.day = 29;

                return 2;
            }
        }

        int diff = (nam.day - PersianCalendar.getMonthDaysNum(nam.year, nam.month));
        // Overflow is measured against one month's length: for 1390/1/33, diff is 33 − 31 = 2,
        // giving 1390/2/2; in month 12 the month is set to 0 so the increment lands on month 1 of
        // the next year.
        if (diff > 0) {
            if (nam.month == 12) {
                nam.year++;
                nam.month = 0;
            }
            nam.day = diff;
            nam.month++;

            if (ArmanDateUtils.limitOneYear && nam.year == baseYear + 1) {
                nam.year = baseYear;
                nam.month = 12;

                if (isLeapYear(nam.year))
                    nam.day = 30;
                else
                    nam.day = 29;

                return 2;
            }

            return 1;
        } else if (nam.day < 1) {
            if (nam.month == 1) {
                nam.year--;
                nam.month = 13;
            }
            nam.month--;

            // Day 0 of month 1 becomes the last day of month 12 of the previous year, 29 or 30 by
            // isLeapYear.
            nam.day = PersianCalendar.getMonthDaysNum(nam.year, nam.month) + nam.day;

            if (ArmanDateUtils.limitOneYear && nam.year == baseYear - 1) {
                nam.year = baseYear;
                nam.month = 1;
                nam.day = 1;

                return 2;
            } else
                return -1;
        }

        return 0;
    }

    /**
     * Day of year, counting from 1: month 2 day 1 gives the first month's length plus 1.
     */
    public static int getDayNumber(ArmanDate date) {
        int number = 0;
        for (int i = 0; i < date.month - 1; i++) {
            number += ArmanDateUtils.jDaysInMonth[i];
        }
        return number + date.day;
    }

    public static int getDayNumber(int month, int day) {
        int number = 0;
        for (int i = 0; i < month - 1; i++) {
            number += ArmanDateUtils.jDaysInMonth[i];
        }
        return number + day;
    }

    /**
     * The first six months have 31 days, 186 in total. Index 31 gives month 1 day 31 and index 32
     * month 2 day 1.
     */
    public static ArmanDate createDateByIndex(int index) {
        ArmanDate ad = getToday();
        if (index <= 186) {
            ad.month = (index - 1) / 31 + 1;
            ad.day = (index - 1) % 31 + 1;
        } else {
            // For example, index 190 leaves 4, giving month 7 day 4. The year is today's, and
            // getToday also refreshes the today field.
            index -= 186;

            ad.month = (index - 1) / 30 + 7;
            ad.day = (index - 1) % 30 + 1;
        }
        return ad;
    }

    /**
     * Changes date in place and returns a new copy, also kept in tomorrow. Months 1 to 6 roll
     * after day 31, months 7 to 11 after day 30, and month 12 after 30 or 29 by leap year,
     * wrapping to month 1 of the next year.
     */
    public static ArmanDate createTomorrow(ArmanDate date) {
        ArmanDate ad = new ArmanDate();
        if (date.month <= 6) {
            if (date.day < 31) {
                date.day++;
            } else {
                date.month++;
                date.day = 1;
            }
        } else if (isLeapYear(date.year)) {
            if (date.month == 12) {
                if (date.day < 30) {
                    date.day++;
                } else {
                    date.day = 1;
                    date.month = 1;
                    date.year++;
                }
            } else {
                if (date.day < 30) {
                    date.day++;
                } else {
                    date.month++;
                    date.day = 1;
                }
            }
        } else if (date.month == 12) {
            if (date.day < 29) {
                date.day++;
            } else {
                date.day = 1;
                date.month = 1;
                date.year++;
            }
        } else {
            if (date.day < 30) {
                date.day++;
            } else {
                date.month++;
                date.day = 1;
            }
        }

        tomorrow = new ArmanDate(date.year, date.month, date.day);

        return tomorrow;
    }

    /**
     * Changes date in place and returns a copy. Day 1 of month 1 goes to the last day of month 12
     * of the previous year; day 1 of months 2 to 7 goes to day 31 of the month before, and of
     * months 8 to 12 to day 30.
     */
    public static ArmanDate createYesterday(ArmanDate date) {
        ArmanDate yesterday;
        ArmanDate ad = new ArmanDate();
        if (date.month <= 6) {
            if (date.month == 1) {
                if (date.day == 1) {
                    if (isLeapYear(date.year - 1)) {
                        date.day = 30;
                        date.month = 12;
                        date.year--;
                    } else {
                        date.day = 29;
                        date.month = 12;
                        date.year--;
                    }
                } else if (date.day > 1) {
                    date.day--;
                }
            } else {
                if (date.day > 1) {
                    date.day--;
                } else {
                    date.month--;
                    date.day = 31;
                }
            }
        } else {
            if (date.day > 1) {
                date.day--;
            } else {
                date.month--;
                date.day = date.month == 6 ? 31 : 30;
            }
        }

        yesterday = new ArmanDate(date.year, date.month, date.day);

        return yesterday;
    }

    /**
     * Copies date and moves it one month, wrapping the year at the ends; the day is kept as is,
     * not fitted to the new month.
     */
    public static ArmanDate getNextMonth(ArmanDate date) {

        ArmanDate ad2 = new ArmanDate(date);
        if (ad2.month < 12) {
            ad2.month++;
        } else {
            ad2.year++;
            ad2.month = 1;
        }
        return ad2;
    }

    public static ArmanDate getPrevMonth(ArmanDate date) {
        ArmanDate ad2 = new ArmanDate(date);

        if (ad2.month > 1) {
            ad2.month--;
        } else {
            ad2.year--;
            ad2.month = 12;
        }
        return ad2;
    }

    /**
     * Moves the passed date itself forward seven days and returns it. Past the month end the day
     * wraps: 3/28 gives 7 − (31 − 28) = 4, so 4/4; in month 12 the limit is 30 or 29 by leap year,
     * and the year advances.
     */
    public static ArmanDate getNextWeek(ArmanDate date) {
        ArmanDate ad = new ArmanDate(date);

        boolean leap = isLeapYear(date.year);

        if (date.month <= 6) {
            if (date.day <= 24) {
                date.day += 7;
            } else {
                date.day = 7 - (31 - date.day);
                date.month++;
            }
        } else if (date.month <= 11 && date.month > 6) {
            if (date.day <= 23) {
                date.day += 7;
            } else {
                date.day = 7 - (30 - date.day);
                date.month++;
            }
        } else if (leap) {
            if (date.day <= 23) {
                date.day += 7;
            } else {
                date.day = 7 - (30 - date.day);
                date.month = 1;
                date.year++;
            }
        } else {
            if (date.day <= 22) {
                date.day += 7;
            } else {
                date.day = 7 - (29 - date.day);
                date.month = 1;
                date.year++;
            }
        }

        return date;
    }

}
