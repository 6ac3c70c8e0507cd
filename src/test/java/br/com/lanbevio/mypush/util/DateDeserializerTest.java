/*
 * Checks how two Gson date deserializers turn a JSON value into a Date. DateDeserializer keeps the
 * instant, whether the value is an ISO string with an offset, an ISO string ending in Z, or epoch
 * milliseconds. NoneTimezoneDateDeserializer keeps the written calendar day and hour in the
 * default zone. Each test pins the JVM default zone to America/Sao_Paulo and puts the previous
 * zone back afterwards, so results do not depend on the machine running them.
 */
package br.com.lanbevio.mypush.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateDeserializerTest {

    static class Dated {
        Date date;
    }

    private TimeZone deviceZone;

    @Before
    public void setZone() {
        // Saved so restoreZone can put back the JVM-wide default, which later tests in the same
        // process would otherwise inherit.
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Registers the given deserializer only for Date, so only the date field of Dated goes through
     * it; the Object parameter lets either deserializer class be passed.
     */
    private static Date read(Object deserializer, String json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, deserializer).create();
        return gson.fromJson(json, Dated.class).date;
    }

    @Test
    public void readsTheInstantOfAnIsoDateWithItsZone() {
        long expected = 1490115909123L; // 2017-03-21T17:05:09.123Z
        // 14:05 at -03:00 is 17:05 UTC, so all three spellings must yield the same millisecond
        // count.
        assertEquals(expected, read(new DateDeserializer(), "{\"date\":\"2017-03-21T14:05:09.123-03:00\"}").getTime());
        assertEquals(expected, read(new DateDeserializer(), "{\"date\":\"2017-03-21T17:05:09.123Z\"}").getTime());
        assertEquals(expected, read(new DateDeserializer(), "{\"date\":1490115909123}").getTime());
    }

    @Test
    public void noneTimezoneKeepsTheWrittenDayAndHour() {
        Calendar calendar = Calendar.getInstance();
        // In Sao Paulo (UTC-3 in May), reading this as an instant would give 19 May at 21:00, so
        // these assertions tell the two deserializers apart.
        calendar.setTime(read(new NoneTimezoneDateDeserializer(), "{\"date\":\"1990-05-20T00:00:00.000Z\"}"));
        assertEquals(1990, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, calendar.get(Calendar.MONTH));
        assertEquals(20, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));
    }
}
