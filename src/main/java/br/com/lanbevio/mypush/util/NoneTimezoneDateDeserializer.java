package br.com.lanbevio.mypush.util;

/**
 * Reads the server's dates as DateDeserializer does, but drops the zone written in the text: the
 * date and time are kept as written, in the device's zone. "1990-05-20T00:00:00Z" stays midnight
 * of May 20th wherever the device is.
 */
public class NoneTimezoneDateDeserializer extends DateDeserializer {

    public NoneTimezoneDateDeserializer() {
        super(true);
    }
}
