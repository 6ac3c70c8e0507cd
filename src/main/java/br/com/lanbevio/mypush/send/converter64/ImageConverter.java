package br.com.lanbevio.mypush.send.converter64;

import android.util.Base64;

/**
 * Turns image bytes into the Base64 text the server takes for pushed and ticket images.
 */
public class ImageConverter {

    private ImageConverter() {
    }

    public static String encodeImageBase64(byte[] imageBytes) {
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
}
