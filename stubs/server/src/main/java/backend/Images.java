package backend;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** Backend replacement: uploaded images and files (avatars, banners, photos, push media, chat files), by their path. */
public final class Images {
    private static final Map<String, byte[]> files = new HashMap<>();

    private Images() {
    }

    /** Keeps the base64 text the app sent (Android's Base64 may hold line breaks) under key. */
    public static void put(String key, String base64) {
        if (base64 != null && !base64.trim().isEmpty()) {
            files.put(key, Base64.getMimeDecoder().decode(base64.replaceFirst("^data:[^,]*,", "")));
        }
    }

    public static boolean has(String key) {
        return files.containsKey(key);
    }

    public static void remove(String key) {
        files.remove(key);
    }

    /** The bytes under key, or a 404 (the app's image loaders then show their placeholder). */
    public static byte[] get(String key) {
        byte[] bytes = files.get(key);
        if (bytes == null) {
            throw new Failure(404, "NOT_FOUND");
        }
        return bytes;
    }

    /** The absolute URL under which key is served, or null if nothing is stored there. */
    public static String url(String key) {
        return files.containsKey(key) ? Server.base() + key : null;
    }

    static String contentType(byte[] bytes) {
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') {
            return "image/png";
        }
        if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (bytes.length > 2 && bytes[0] == 'G' && bytes[1] == 'I') {
            return "image/gif";
        }
        return "application/octet-stream";
    }
}
