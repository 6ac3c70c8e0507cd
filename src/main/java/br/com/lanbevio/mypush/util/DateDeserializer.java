package br.com.lanbevio.mypush.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the server's dates: milliseconds since the epoch, or ISO 8601 text such as
 * "2017-03-21T14:05:09.123-03:00", "2017-03-21T17:05:09Z" or "2017-03-21". Text without a zone is
 * read in the device's zone.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    private static final Pattern ISO = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    private final boolean ignoreZone;

    public DateDeserializer() {
        this(false);
    }

    /**
     * With ignoreZone the zone written in the text is dropped and the date and time are read as
     * they stand, in the device's zone.
     */
    protected DateDeserializer(boolean ignoreZone) {
        this.ignoreZone = ignoreZone;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        String text = primitive.getAsString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (primitive.isNumber() || text.matches("-?\\d+")) {
            return new Date(primitive.getAsLong());
        }
        Matcher m = ISO.matcher(text);
        if (!m.matches()) {
            throw new JsonParseException("Unparseable date: " + text);
        }
        String zone = m.group(8);
        TimeZone timeZone;
        if (ignoreZone || zone == null) {
            timeZone = TimeZone.getDefault();
        } else {
            timeZone = TimeZone.getTimeZone(zone.equals("Z") ? "UTC" : "GMT" + zone);
        }
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                number(m.group(4)), number(m.group(5)), number(m.group(6)));
        String fraction = m.group(7);
        if (fraction != null) {
            calendar.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        }
        return calendar.getTime();
    }

    private static int number(String group) {
        return group == null ? 0 : Integer.parseInt(group);
    }
}
