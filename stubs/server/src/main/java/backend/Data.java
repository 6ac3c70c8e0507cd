package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Backend replacement: the reference data the app reads and never writes (countries, categories, pages), in the folder
 * stubs/server/data (-Ddata.dir names another).
 */
public final class Data {
    private Data() {
    }

    private static Path file(String name) {
        return Paths.get(System.getProperty("data.dir", "stubs/server/data"), name);
    }

    public static byte[] bytes(String name) {
        try {
            return Files.readAllBytes(file(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String text(String name) {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    public static JsonElement json(String name) {
        return JsonParser.parseString(text(name));
    }
}
