package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement: the world paths (countries with their calling codes, the work-area
 * autocomplete over countries, states and cities, the flag). The places are reference data in
 * data/world.json; each country holds its states, each state its cities. The culture is ignored.
 */
final class World {
    private static JsonArray countries;

    private World() {
    }

    static void register(Server server) {
        server.open("GET", "world/countries/active", call -> countries());
        server.open("GET", "world/countries/{countryId}/flag", call -> Data.bytes("flag.png"));
        server.on("GET", "world/autocomplete", World::autocomplete);
    }

    private static JsonArray all() {
        if (countries == null) {
            countries = Data.json("world.json").getAsJsonArray();
        }
        return countries;
    }

    /** CountryEntity of each country: its own members without the states. */
    private static JsonObject country(JsonObject country) {
        JsonObject entity = country.deepCopy();
        entity.remove("states");
        return entity;
    }

    private static List<JsonObject> countries() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement each : all()) {
            list.add(country(each.getAsJsonObject()));
        }
        return list;
    }

    private static List<JsonObject> children(JsonObject parent, String name) {
        List<JsonObject> list = new ArrayList<>();
        if (parent.has(name)) {
            for (JsonElement each : parent.getAsJsonArray(name)) {
                list.add(each.getAsJsonObject());
            }
        }
        return list;
    }

    private static List<JsonObject> states() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement country : all()) {
            list.addAll(children(country.getAsJsonObject(), "states"));
        }
        return list;
    }

    private static List<JsonObject> cities() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject state : states()) {
            list.addAll(children(state, "cities"));
        }
        return list;
    }

    /** {id, name} of a state or city. */
    private static Map<String, Object> place(JsonObject place) {
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("id", place.get("id").getAsLong());
        entity.put("name", place.get("name").getAsString());
        return entity;
    }

    private static JsonObject find(List<JsonObject> list, String member, String value) {
        for (JsonObject each : list) {
            if (each.get(member).getAsString().equalsIgnoreCase(value)) {
                return each;
            }
        }
        return null;
    }

    /** The country (CountryEntity) whose member ("id", "iso", "callingCode") has this value, or null. */
    static JsonObject country(String member, Object value) {
        return value == null ? null : find(countries(), member, value.toString());
    }

    /** {id, name} of the state or city of this id, or null. */
    static Map<String, Object> place(boolean city, long id) {
        JsonObject place = find(city ? cities() : states(), "id", String.valueOf(id));
        return place == null ? null : place(place);
    }

    /** Lower case without accents, so "sao" finds "São Paulo". */
    static String plain(String text) {
        return Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    /** WorldQueryResponse: the countries, states and cities whose name holds the typed text. */
    private static Object autocomplete(Call call) {
        String typed = plain(call.query("param")).trim();
        List<JsonObject> countries = new ArrayList<>();
        List<Map<String, Object>> states = new ArrayList<>();
        List<Map<String, Object>> cities = new ArrayList<>();
        if (!typed.isEmpty()) {
            for (JsonObject country : countries()) {
                if (plain(country.get("name").getAsString()).contains(typed)) {
                    countries.add(country);
                }
            }
            for (JsonObject state : states()) {
                if (plain(state.get("name").getAsString()).contains(typed)) {
                    states.add(place(state));
                }
            }
            for (JsonObject city : cities()) {
                if (plain(city.get("name").getAsString()).contains(typed)) {
                    cities.add(place(city));
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("countries", countries);
        result.put("states", states);
        result.put("cities", cities);
        return result;
    }
}
