package br.com.lanbevio.mypush.send;

import java.util.Calendar;

/**
 * The date and time picked for a scheduled push, in the device's time zone (month 1 to 12). A
 * part not picked yet is -1. getUTCTimeMinute gives that minute as a UTC instant.
 */
public class DateTimeZoneConverter {

    public static final int NO_DATE = 0;
    public static final int NO_HOUR = 1;
    public static final int COMPLETE = 2;

    private int day = -1;
    private int month = -1;
    private int year = -1;
    private int hour = -1;
    private int minute = -1;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void reset() {
        day = month = year = hour = minute = -1;
    }

    /**
     * @return NO_DATE when the date is not complete, NO_HOUR when the time is not, else COMPLETE
     */
    public int problemIn() {
        if (day == -1 || month == -1 || year == -1) {
            return NO_DATE;
        }
        if (hour == -1 || minute == -1) {
            return NO_HOUR;
        }
        return COMPLETE;
    }

    /**
     * @return the picked local minute as milliseconds since the epoch (UTC), or null while the
     *         date or the time is not complete
     */
    public Long getUTCTimeMinute() {
        if (problemIn() != COMPLETE) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }
}
