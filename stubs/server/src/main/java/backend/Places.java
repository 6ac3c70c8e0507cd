/*
 * Serves the place routes from two static in-memory maps that every call shares: places, keyed by
 * id, and customServices, which maps each custom service name to a generated id. Handlers find a
 * place with place (by id, or by name with '+' read as a space, otherwise a 404) or with mine
 * (which also checks the owner), then build LinkedHashMap replies through json, counts and detail,
 * taking category and service names from places.json via reference. Comments are plain maps kept
 * in each place's list in the order they were added; newestFirst reverses a copy of that list, and
 * findComment searches every place, letting either the comment's author or the place's owner edit
 * or delete it. save rebuilds a place's services and custom lists from the request body, keeps a
 * service's earlier values when it is sent without any, and stores the avatar and banner images
 * under "places/{id}/".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend replacement: the place paths and the places' images. Registers the
 * other paths of this area too: contacts and groups, search, support chats and chat files.
 */
final class Places {
    /** The places users made, by id. */
    static final Map<Long, Place> places = new LinkedHashMap<>();
    /** Custom service names any place was given, with their ids. */
    static final Map<String, Long> customServices = new LinkedHashMap<>();

    /** A place: a point on the map a user owns, with its services, likes and comments. */
    static final class Place {
        final long id;
        long ownerId;
        String name;
        String description;
        int categoryId;
        String address, neighborhood, city, cep, state, country, latitude, longitude, phone, site;
        String attendant;
        final Date created = new Date();
        Date lastUpdate = new Date();
        /** Service id -> its parameter values (parameter id -> value). */
        final Map<Long, Map<String, String>> services = new LinkedHashMap<>();
        final List<Long> custom = new ArrayList<>();
        final Set<Long> likedBy = new LinkedHashSet<>();
        final List<Map<String, Object>> comments = new ArrayList<>();

        Place(long id, long ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    private Places() {
    }

    static void register(Server server) {
        server.on("GET", "places/{placeId}", call -> detail(call.user, place(call.param("placeId"))));
        server.on("GET", "places/{placeId}/comments", Places::comments);
        server.on("POST", "places/comment", call -> comment(call, true));
        server.on("POST", "places/comment/update", call -> comment(call, false));
        server.on("POST", "places/comment/{id}/delete", Places::deleteComment);
        server.on("POST", "places/{placeId}/like", call -> like(call, true));
        server.on("POST", "places/{placeId}/unlike", call -> like(call, false));
        server.on("GET", "places/{placeId}/delete", Places::delete);
        server.on("GET", "places/owner", Places::owned);
        server.on("GET", "places/recommended", Places::recommended);
        server.on("GET", "places/categoriesandservices", call -> Data.json("places.json"));
        server.on("POST", "places/new", call -> save(call, true));
        server.on("POST", "places/update", call -> save(call, false));
        server.on("GET", "places/servicescustom", Places::custom);
        for (String image : new String[]{"avatar", "banner"}) {
            server.open("GET", "places/{placeId}/" + image, call -> Images.get("places/" + call.longParam("placeId") + "/" + image));
        }
        server.open("GET", "places/{placeId}/avatar/thumbnail/{px}", call -> Images.get("places/" + call.longParam("placeId") + "/avatar"));
        server.open("GET", "places/{placeId}/photos/{photoKey}", call -> Images.get("places/" + call.longParam("placeId") + "/" + call.param("photoKey")));
        Contacts.register(server);
        Search.register(server);
        ChatFiles.register(server);
    }

    /** The place of this id, or (from deep links) of this name. */
    static Place place(String idOrName) {
        for (Place place : places.values()) {
            if (String.valueOf(place.id).equals(idOrName) || place.name.equalsIgnoreCase(idOrName.replace('+', ' '))) {
                return place;
            }
        }
        throw new Failure(404, "PLACE_NOT_FOUND");
    }

    /** The caller's own place (not UNAUTHORIZED when not: the app would log in again and resend). */
    private static Place mine(User user, long id) {
        Place place = place(String.valueOf(id));
        if (place.ownerId != user.id) {
            throw new Failure("NO_PERMISSION");
        }
        return place;
    }

    /** The reference data entry (category or service) of this id in places.json, or null. */
    static JsonObject reference(String list, long id) {
        for (JsonElement each : Data.json("places.json").getAsJsonObject().getAsJsonArray(list)) {
            if (each.getAsJsonObject().get("id").getAsLong() == id) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    /** PlaceEntity (and PlaceEntityDTO: categoryId, lastUpdate). */
    static Map<String, Object> json(Place place) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", place.id);
        dto.put("ownerId", place.ownerId);
        dto.put("name", place.name);
        dto.put("description", place.description);
        dto.put("categoryId", place.categoryId);
        dto.put("category", reference("categories", place.categoryId));
        dto.put("address", place.address);
        dto.put("neighborhood", place.neighborhood);
        dto.put("city", place.city);
        dto.put("cep", place.cep);
        dto.put("state", place.state);
        dto.put("country", place.country);
        dto.put("latitude", place.latitude);
        dto.put("longitude", place.longitude);
        dto.put("phone", place.phone);
        dto.put("site", place.site);
        dto.put("official", false);
        dto.put("creationDate", place.created);
        dto.put("lastUpdate", place.lastUpdate);
        dto.put("attendentUserName", place.attendant);
        return dto;
    }

    /** PlaceLikeComment, and the like/comment part of PlaceResponse and of the near-me places. */
    static Map<String, Object> counts(User user, Place place) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("likes", place.likedBy.size());
        dto.put("comments", place.comments.size());
        dto.put("liked", place.likedBy.contains(user.id));
        dto.put("isLiking", false);
        boolean commented = false;
        for (Map<String, Object> comment : place.comments) {
            commented |= comment.get("userId").equals(user.id);
        }
        dto.put("commented", commented);
        return dto;
    }

    /** PlaceResponse. */
    private static Object detail(User user, Place place) {
        Map<String, Object> dto = counts(user, place);
        dto.put("place", json(place));
        dto.put("comments", Channels.page(0, 10, newestFirst(place)));
        List<String> photos = new ArrayList<>();
        for (String key : new String[]{"avatar", "banner"}) {
            if (Images.has("places/" + place.id + "/" + key)) {
                photos.add(key);
            }
        }
        dto.put("photoKeys", photos);
        List<Object> values = new ArrayList<>();
        for (Map.Entry<Long, Map<String, String>> service : place.services.entrySet()) {
            JsonObject known = reference("services", service.getKey());
            if (known == null) {
                continue;
            }
            List<Object> parameters = new ArrayList<>();
            for (JsonElement parameter : known.getAsJsonArray("parameters")) {
                String value = service.getValue().get(parameter.getAsJsonObject().get("id").getAsString());
                if (value != null) {
                    parameters.add(pair("name", parameter.getAsJsonObject().get("name").getAsString(), "value", value));
                }
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("name", known.get("name").getAsString());
            value.put("parameters", parameters);
            values.add(value);
        }
        dto.put("servicesValues", values);
        List<Object> custom = new ArrayList<>();
        for (Map.Entry<String, Long> each : customServices.entrySet()) {
            if (place.custom.contains(each.getValue())) {
                custom.add(pair("id", each.getValue(), "name", each.getKey()));
            }
        }
        dto.put("customServices", custom);
        return dto;
    }

    static Map<String, Object> pair(String k1, Object v1, String k2, Object v2) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    private static List<Map<String, Object>> newestFirst(Place place) {
        List<Map<String, Object>> list = new ArrayList<>(place.comments);
        java.util.Collections.reverse(list);
        return list;
    }

    private static Object comments(Call call) {
        Place place = place(call.param("placeId"));
        List<Map<String, Object>> list = call.query("orderType").equalsIgnoreCase("asc") ? place.comments : newestFirst(place);
        return Channels.page(call.intQuery("page", 0), call.intQuery("pageSize", 10), list);
    }

    /** A new comment (the author is the caller) or a changed text of one's own comment. */
    private static Object comment(Call call, boolean create) {
        JsonObject body = call.object();
        String text = Accounts.text(body, "comment");
        if (text == null || text.trim().isEmpty()) {
            throw new Failure("ERROR");
        }
        if (!create) {
            Map<String, Object> comment = findComment(body.get("id").getAsLong(), call.user);
            comment.put("comment", text);
            return comment;
        }
        Place place = place(String.valueOf(body.get("placeId").getAsLong()));
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("id", Store.newId());
        comment.put("userId", call.user.id);
        comment.put("firstName", call.user.firstName);
        comment.put("lastName", call.user.lastName);
        comment.put("userName", call.user.username);
        comment.put("comment", text);
        comment.put("commentDate", new Date());
        comment.put("placeId", place.id);
        place.comments.add(comment);
        return comment;
    }

    private static Map<String, Object> findComment(long id, User author) {
        for (Place place : places.values()) {
            for (Map<String, Object> comment : place.comments) {
                if (comment.get("id").equals(id)) {
                    if (!comment.get("userId").equals(author.id) && place.ownerId != author.id) {
                        throw new Failure("NO_PERMISSION");
                    }
                    return comment;
                }
            }
        }
        throw new Failure(404, "NOT_FOUND");
    }

    private static Object deleteComment(Call call) {
        Map<String, Object> comment = findComment(call.longParam("id"), call.user);
        places.get((Long) comment.get("placeId")).comments.remove(comment);
        return true;
    }

    private static Object like(Call call, boolean like) {
        Place place = place(call.param("placeId"));
        if (like) {
            place.likedBy.add(call.user.id);
        } else {
            place.likedBy.remove(call.user.id);
        }
        return counts(call.user, place);
    }

    private static Object delete(Call call) {
        Place place = mine(call.user, call.longParam("placeId"));
        places.remove(place.id);
        for (String key : new String[]{"avatar", "banner"}) {
            Images.remove("places/" + place.id + "/" + key);
        }
        return true;
    }

    private static Object owned(Call call) {
        List<Object> list = new ArrayList<>();
        for (Place place : places.values()) {
            if (place.ownerId == call.user.id) {
                list.add(json(place));
            }
        }
        return list;
    }

    /** Other users' places, the most liked and commented first. */
    private static Object recommended(Call call) {
        List<Place> list = new ArrayList<>();
        for (Place place : places.values()) {
            if (place.ownerId != call.user.id) {
                list.add(place);
            }
        }
        list.sort((a, b) -> (b.likedBy.size() + b.comments.size()) - (a.likedBy.size() + a.comments.size()));
        List<Object> result = new ArrayList<>();
        for (Place place : Channels.page(call.intQuery("page", 0), call.intQuery("pageSize", 20), list)) {
            JsonObject category = reference("categories", place.categoryId);
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("id", place.id);
            dto.put("ranking", place.likedBy.size() + place.comments.size());
            dto.put("placeid", place.id);
            dto.put("placename", place.name);
            dto.put("placedescription", place.description);
            dto.put("categoryid", place.categoryId);
            dto.put("categoryname", category == null ? null : category.get("name").getAsString());
            dto.put("avatarurl", Images.url("places/" + place.id + "/avatar"));
            dto.put("bannerurl", Images.url("places/" + place.id + "/banner"));
            dto.put("latitude", Search.number(place.latitude));
            dto.put("longitude", Search.number(place.longitude));
            result.add(dto);
        }
        return result;
    }

    /** places/new and places/update: CreatePlaceDTO -> PlaceEntityDTO. A taken name is PLACE_ALREADY_EXISTS. */
    private static Object save(Call call, boolean create) {
        JsonObject body = call.object();
        JsonObject fields = body.getAsJsonObject("place");
        Place place = create ? new Place(Store.newId(), call.user.id) : mine(call.user, fields.get("id").getAsLong());
        String name = Accounts.text(fields, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new Failure("INVALID_NAME");
        }
        for (Place other : places.values()) {
            if (other != place && other.name.equalsIgnoreCase(name.trim())) {
                throw new Failure("PLACE_ALREADY_EXISTS");
            }
        }
        place.name = name.trim();
        place.description = Accounts.text(fields, "description");
        place.categoryId = fields.has("categoryId") ? fields.get("categoryId").getAsInt() : place.categoryId;
        place.address = Accounts.text(fields, "address");
        place.neighborhood = Accounts.text(fields, "neighborhood");
        place.city = Accounts.text(fields, "city");
        place.cep = Accounts.text(fields, "cep");
        place.state = Accounts.text(fields, "state");
        place.country = Accounts.text(fields, "country");
        place.latitude = Accounts.text(fields, "latitude");
        place.longitude = Accounts.text(fields, "longitude");
        place.phone = Accounts.text(fields, "phone");
        place.site = Accounts.text(fields, "site");
        String attendant = Accounts.text(fields, "attendentUserName");
        place.attendant = attendant != null ? attendant : Store.users.get(place.ownerId).username;
        place.lastUpdate = new Date();
        // The edit screen shows the values it got but sends a kept service without them: they stay.
        Map<Long, Map<String, String>> former = new LinkedHashMap<>(place.services);
        place.services.clear();
        for (JsonElement each : body.has("services") ? body.getAsJsonArray("services") : new JsonArray()) {
            long serviceId = each.getAsJsonObject().get("serviceId").getAsLong();
            Map<String, String> values = new LinkedHashMap<>();
            JsonObject parameters = each.getAsJsonObject().getAsJsonObject("parameters");
            if (parameters != null) {
                for (Map.Entry<String, JsonElement> value : parameters.entrySet()) {
                    values.put(value.getKey(), value.getValue().getAsString());
                }
            }
            place.services.put(serviceId, values.isEmpty() && former.containsKey(serviceId) ? former.get(serviceId) : values);
        }
        place.custom.clear();
        for (JsonElement each : body.has("servicescustom") ? body.getAsJsonArray("servicescustom") : new JsonArray()) {
            String service = Accounts.text(each.getAsJsonObject(), "name");
            if (service != null && !service.trim().isEmpty()) {
                customServices.putIfAbsent(service.trim(), Store.newId());
                place.custom.add(customServices.get(service.trim()));
            }
        }
        Images.put("places/" + place.id + "/avatar", Accounts.text(body, "avatar"));
        Images.put("places/" + place.id + "/banner", Accounts.text(body, "banner"));
        places.put(place.id, place);
        return json(place);
    }

    /** The custom services given so far whose names hold the filter. */
    private static Object custom(Call call) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Long> each : customServices.entrySet()) {
            if (each.getKey().toLowerCase().contains(call.query("filter").toLowerCase())) {
                list.add(pair("id", each.getValue(), "name", each.getKey()));
            }
        }
        return list;
    }
}
