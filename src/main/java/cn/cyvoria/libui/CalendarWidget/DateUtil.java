/*
 * Static helpers on java.util.Calendar that convert its 0-based months to the 1-based months
 * CustomDate uses. Each call builds a new Calendar in the default zone and locale, so results
 * follow the device settings at the time of the call.
 */
package cn.cyvoria.libui.CalendarWidget;

import java.util.Calendar;

/**
 * Date helpers in the device's time zone; months are 1..12.
 */
public class DateUtil {

    private static Calendar at(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        return c;
    }

    /** Today's day of the month. */
    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayFromTimeInMillis(long timeInMillis) {
        return at(timeInMillis).get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonthFromTimeInMillis(long timeInMillis) {
        // Calendar.MONTH is 0-based; adding 1 gives 1..12.
        return at(timeInMillis).get(Calendar.MONTH) + 1;
    }

    public static CustomDate getToday() {
        Calendar c = Calendar.getInstance();
        return new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public static int getMonthDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time fields, so only the given year, month and day 1 remain.
        c.clear();
        c.set(year, month - 1, 1);
        // getActualMaximum gives 28 to 31 and accounts for leap years.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Column of the month's first day: 0 = Sunday .. 6 = Saturday. */
    public static int getWeekDayFromDate(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting SUNDAY gives 0..6.
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
