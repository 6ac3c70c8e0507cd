package br.com.lanbevio.mypush.v2.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Day comparisons in the device's zone.
 */
public class DateUtils {

    public static boolean isToday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return isToday(calendar);
    }

    /**
     * True when calendar falls on the current day: same year and same day of the year.
     */
    public static boolean isToday(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
