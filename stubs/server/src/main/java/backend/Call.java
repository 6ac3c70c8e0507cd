package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Backend replacement: one request: its path placeholders, query, body and the user whose token it carries. */
public final class Call {
    public final HttpExchange exchange;
    public final String path;
    public final String body;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, String> query = new HashMap<>();
    public User user;
    Object answer;

    Call(HttpExchange exchange, String path, String query, String body) {
        this.exchange = exchange;
        this.path = path;
        this.body = body;
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                this.query.put(decode(equals < 0 ? pair : pair.substring(0, equals)),
                        equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }
    }

    /** A path placeholder, e.g. param("userId") for "users/{userId}/track". */
    public String param(String name) {
        return params.get(name);
    }

    public long longParam(String name) {
        try {
            return Long.parseLong(params.get(name));
        } catch (NumberFormatException e) {
            throw new Failure(404, "NOT_FOUND");
        }
    }

    /** A query value, or "" if absent. */
    public String query(String name) {
        return query.getOrDefault(name, "");
    }

    public int intQuery(String name, int absent) {
        try {
            return Integer.parseInt(query(name).trim());
        } catch (NumberFormatException e) {
            return absent;
        }
    }

    /** The body as JSON (JsonNull for an empty body). */
    public JsonElement json() {
        return body.trim().isEmpty() ? com.google.gson.JsonNull.INSTANCE : JsonParser.parseString(body);
    }

    public JsonObject object() {
        JsonElement json = json();
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    public JsonArray array() {
        JsonElement json = json();
        return json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
    }

    /**
     * Percent-decoding only: the app puts phone numbers ("+55...") and e-mails in the query without
     * encoding them, so a '+' stays a '+'.
     */
    static String decode(String text) {
        if (text.indexOf('%') < 0) {
            return text;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length()
                    && Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] plain = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(plain, 0, plain.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
