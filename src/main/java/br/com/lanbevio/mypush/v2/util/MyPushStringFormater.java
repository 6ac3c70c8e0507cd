package br.com.lanbevio.mypush.v2.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Turns names into the form the portal uses in its addresses.
 */
public class MyPushStringFormater {

    /**
     * Lower case, accents dropped, runs of other characters as one '-':
     * "Café São João!" gives "cafe-sao-joao".
     */
    public static String cleanString(String text) {
        if (text == null) {
            return "";
        }
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
