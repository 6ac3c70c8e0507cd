package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement: the global search and near me (places, professionals and pushes fixed at a
 * point around it).
 */
final class Search {
    private Search() {
    }

    static void register(Server server) {
        server.on("POST", "search/global", Search::global);
        server.on("POST", "search/nearme", Search::nearMe);
    }

    /** A coordinate given as text, or null. */
    static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase();
    }

    /** GlobalSearchRequest -> GlobalSearchResult: channels, places, other users and my groups by name. */
    private static Object global(Call call) {
        JsonObject body = call.object();
        String filter = lower(Accounts.text(body, "filter")).trim();
        int page = body.has("page") ? body.get("page").getAsInt() : 0;
        int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 15;
        List<Object> channels = new ArrayList<>();
        for (Channel channel : Store.channels.values()) {
            if (Channels.visible(channel, call.user) && lower(channel.name).contains(filter)) {
                channels.add(Channels.dto(channel, call.user));
            }
        }
        List<Object> places = new ArrayList<>();
        for (Places.Place place : Places.places.values()) {
            if (lower(place.name).contains(filter)) {
                places.add(Places.json(place));
            }
        }
        List<Object> contacts = new ArrayList<>();
        for (User user : Contacts.users(call.user, filter, 0)) {
            contacts.add(Contacts.contact(user));
        }
        List<Object> groups = Contacts.groups(call.user, filter);
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("channels", Channels.page(page, size, channels));
        dto.put("places", Channels.page(page, size, places));
        dto.put("contacts", Channels.page(page, size, contacts));
        dto.put("groups", Channels.page(page, size, groups));
        dto.put("topics", new ArrayList<>());
        dto.put("totalChannels", channels.size());
        dto.put("totalPlaces", places.size());
        dto.put("totalContacts", contacts.size());
        dto.put("totalGroups", groups.size());
        dto.put("totalTopics", 0);
        return dto;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double coordinate(JsonObject body, String name, String fallback) {
        JsonElement value = body.has(name) ? body.get(name) : body.get(fallback);
        if (value == null || value.isJsonNull()) {
            throw new Failure("INVALID_PUSH_LOCATION");
        }
        return value.getAsDouble();
    }

    /** "HH:mm" as minutes of the day, or -1. */
    private static int minutes(String time) {
        return time != null && time.trim().matches("\\d{1,2}:\\d{2}")
                ? Integer.parseInt(time.trim().split(":")[0]) * 60 + Integer.parseInt(time.trim().split(":")[1]) : -1;
    }

    /** A place is open at this minute of the week unless its opening hours (service 4) say otherwise. */
    private static boolean open(Places.Place place, int minute) {
        Map<String, String> hours = place.services.get(4L);
        int opens = hours == null ? -1 : minutes(hours.get("5"));
        int closes = hours == null ? -1 : minutes(hours.get("6"));
        if (minute < 0 || opens < 0 || closes < 0) {
            return true;
        }
        int day = minute % 1440;
        return opens <= closes ? day >= opens && day < closes : day >= opens || day < closes;
    }

    /**
     * Places, professionals (users with a work profile and a known position) and pushes within the radius of
     * the map centre (or the user), whose names, categories, services or keywords hold the search
     * text, open at the given minute of the week.
     */
    private static Object nearMe(Call call) {
        JsonObject body = call.object();
        double lat = coordinate(body, "latitude", "userLatitude");
        double lon = coordinate(body, "longitude", "userLongitude");
        double radius = body.get("radius").getAsDouble();
        String text = lower(Accounts.text(body, "category") != null ? Accounts.text(body, "category") : Accounts.text(body, "workKeyword")).trim();
        int minute = body.has("minutes") ? body.get("minutes").getAsInt() : -1;
        List<Object> places = new ArrayList<>();
        for (Places.Place place : Places.places.values()) {
            Double plat = number(place.latitude);
            Double plon = number(place.longitude);
            if (plat == null || plon == null || distance(lat, lon, plat, plon) > radius || !open(place, minute)) {
                continue;
            }
            JsonObject category = Places.reference("categories", place.categoryId);
            StringBuilder words = new StringBuilder(lower(place.name) + " " + lower(place.description) + " "
                    + (category == null ? "" : lower(category.get("name").getAsString())));
            for (Map.Entry<String, Long> custom : Places.customServices.entrySet()) {
                if (place.custom.contains(custom.getValue())) {
                    words.append(' ').append(lower(custom.getKey()));
                }
            }
            if (words.toString().contains(text)) {
                Map<String, Object> dto = Places.counts(call.user, place);
                dto.put("place", Places.json(place));
                dto.put("distance", (float) distance(lat, lon, plat, plon));
                places.add(dto);
            }
        }
        List<Object> professionals = new ArrayList<>();
        for (User user : Store.users.values()) {
            if (!user.working || !user.nearme || user.latitude == null || user.longitude == null
                    || distance(lat, lon, user.latitude, user.longitude) > radius) {
                continue;
            }
            StringBuilder words = new StringBuilder(lower(user.workName) + " " + lower(user.fullName()));
            for (User.Keyword keyword : user.workKeywords) {
                words.append(' ').append(lower(keyword.keyword));
            }
            boolean working = minute < 0 || user.workSchedule.isEmpty();
            for (long[] period : user.workSchedule) {
                working |= minute >= period[1] && minute < period[2];
            }
            if (working && words.toString().contains(text)) {
                Map<String, Object> dto = new LinkedHashMap<>();
                dto.put("firstName", user.firstName);
                dto.put("lastName", user.lastName);
                dto.put("userName", user.username);
                dto.put("workName", user.workName);
                dto.put("schedule", Profiles.schedule(user));
                dto.put("keywords", Profiles.keywordList(user));
                dto.put("distance", (float) distance(lat, lon, user.latitude, user.longitude));
                professionals.add(dto);
            }
        }
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("places", places);
        dto.put("professionals", professionals);
        dto.put("pushes", pushes(call.user, lat, lon, radius, text));
        return dto;
    }

    /** DetailsFixedPush of the pushes the user may see fixed at a point within the radius, whose texts hold the search text. */
    private static List<Object> pushes(User user, double lat, double lon, double radius, String text) {
        List<Object> found = new ArrayList<>();
        for (Channel channel : Store.channels.values()) {
            if (channel.blockedBy.contains(user.id)) {
                continue;
            }
            for (Pushes.Push push : Pushes.located(user, channel)) {
                double far = distance(lat, lon, push.latitude, push.longitude);
                String words = lower(channel.name) + " " + lower(Channels.categoryName(channel.categoryId)) + " "
                        + lower(push.header) + " " + lower(push.body);
                if (far > radius || !words.contains(text)) {
                    continue;
                }
                List<Object> sacs = new ArrayList<>();
                for (Channel.Service service : channel.services) {
                    if (service.type == 3) {
                        sacs.add(Channels.service(channel, service));
                    }
                }
                Map<String, Object> dto = new LinkedHashMap<>();
                dto.put("channel", Channels.dto(channel, user));
                dto.put("push", Pushes.dto(push, user));
                dto.put("likes", (long) channel.likedBy.size());
                dto.put("subscriptions", (long) channel.subscribers.size());
                dto.put("subscribed", channel.subscribers.contains(user.id));
                dto.put("received", push.receivers.contains(user.id) ? push.date.getTime() : 0L);
                dto.put("distance", (float) far);
                dto.put("sacs", sacs);
                found.add(dto);
            }
        }
        return found;
    }
}
