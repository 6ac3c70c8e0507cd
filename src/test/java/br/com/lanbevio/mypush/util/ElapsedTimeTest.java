/*
 * Checks that ElapsedTime.printDifference shows HH:mm for a time today and dd/MM for a date before
 * today.
 */
package br.com.lanbevio.mypush.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ElapsedTimeTest {

    @Test
    public void showsTheHourForTodayAndTheDayForEarlierDates() {
        Calendar today = Calendar.getInstance();
        // Hour 0 and minute 30 give a fixed expected text of 00:30; seconds and milliseconds keep
        // their current values, which the output ignores.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 30);
        Date earlyToday = today.getTime();
        // One day back from 00:30 today is 00:30 yesterday; its expected text uses the same dd/MM
        // pattern in the default zone and locale.
        today.add(Calendar.DAY_OF_MONTH, -1);
        Date yesterday = today.getTime();

        assertEquals("00:30", ElapsedTime.printDifference(earlyToday));
        assertEquals(new SimpleDateFormat("dd/MM").format(yesterday), ElapsedTime.printDifference(yesterday));
    }
}
