/*
 * Formats a timestamp for display: times from today appear as HH:mm, and earlier dates appear as
 * dd/MM.
 */
package br.com.lanbevio.mypush.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ElapsedTime {

    public static String printDifference(Date startDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH':'mm");
        String timezoneId = TimeZone.getDefault().getID();
        SimpleDateFormat dateFormatGmtLocale = new SimpleDateFormat(
                "yyyy-MMM-dd HH:mm:ss");
        dateFormatGmtLocale.setTimeZone(TimeZone.getTimeZone(timezoneId));

        SimpleDateFormat dateFormatLocal = new SimpleDateFormat(
                "yyyy-MMM-dd HH:mm:ss");
        try {
            // Round-trips the date through seconds-precision text in the default time zone, which
            // drops the milliseconds; if parsing fails, the original Date is kept.
            startDate = dateFormatLocal.parse(dateFormatGmtLocale.format(startDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For example, at 15:30 a time of 23:59 yesterday is before midnight and prints as its day
        // and month, while 08:00 today prints as 08:00.
        return isBeforeToday(startDate) ? printDate(startDate) : sdf.format(startDate);
    }

    static boolean isBeforeToday(Date d) {
        Date today = new Date();
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);
        return d.before(today);
    }

    public static String printDate(Date startDate) {

        String newformat = "dd/MM";
        SimpleDateFormat sdf = new SimpleDateFormat(newformat, Locale.getDefault());

        return sdf.format(startDate);
    }

}
