package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Backend replacement: the channel paths and the channel images. Pushes,
 * interactions, cards, schedules and tickets are in Pushes, Interactions and Schedules.
 */
final class Channels {
    private Channels() {
    }

    static void register(Server server) {
        server.on("GET", "channels/all", call -> page(call, list(call, c -> visible(c, call.user))));
        server.on("GET", "channels/subscribed", call -> page(call, list(call, c -> c.subscribers.contains(call.user.id))));
        server.on("GET", "channels/recommended", Channels::recommended);
        server.on("GET", "channels/recommended/initial", Channels::recommended);
        server.on("GET", "channels/recommendedchannel/{page}", call -> Channels.page(
                (int) call.longParam("page"), 20, list(call, c -> recommendable(c, call.user))));
        server.on("GET", "users/{userId}/subscriptions", call -> list(call, c -> c.subscribers.contains(call.user.id)));
        server.on("GET", "channels/services/recommended", Channels::recommendedServices);
        server.on("POST", "users/subscriptions/subscribe", call -> {
            for (JsonElement id : call.object().getAsJsonArray("subscriptions")) {
                subscribe(call.user, Store.channel(id.getAsLong()), true);
            }
            return true;
        });
        server.on("POST", "users/{userId}/subscriptions/{channelId}/subscribe", call -> subscribe(call.user, channel(call), true));
        server.on("POST", "users/{userId}/subscriptions/{channelId}/unsubscribe", call -> subscribe(call.user, channel(call), false));
        server.on("POST", "users/{userId}/channels/{channelId}/block", call -> mark(channel(call).blockedBy, call.user, true));
        server.on("POST", "users/{userId}/channels/{channelId}/unblock", call -> mark(channel(call).blockedBy, call.user, false));
        server.on("POST", "channels/{channelId}/silence", call -> mark(channel(call).silencedBy, call.user, "true".equals(call.query("silence"))));
        server.on("POST", "channels/{channelId}/like", call -> like(call, true));
        server.on("POST", "channels/{channelId}/unlike", call -> like(call, false));
        server.on("GET", "channels/{channelId}", call -> {
            Channel channel = channel(call);
            Map<String, Object> dto = dto(channel, call.user);
            dto.put("hasPermission", channel.ownerId == call.user.id);
            return dto;
        });
        server.on("GET", "channels/{channelId}/detail", Channels::detail);
        server.on("GET", "channels/{channelId}/documents", call -> page(call, Pushes.documents(channel(call), call.user)));
        server.on("GET", "channels/categories", call -> categories());
        server.on("POST", "channels/new", call -> save(call, true));
        server.on("POST", "channels/update", call -> save(call, false));
        server.on("GET", "channels/{channelId}/delete", Channels::delete);
        server.on("GET", "channels/owner/info", call -> list(call, c -> c.ownerId == call.user.id));
        server.on("GET", "channels/Owner/{ownerId}", call -> list(call, c -> c.ownerId == call.longParam("ownerId")));
        server.on("GET", "channels/{channelId}/services/{serviceId}", call -> {
            Channel channel = channel(call);
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("channelName", channel.name);
            dto.put("service", service(channel, service(channel, call.longParam("serviceId"))));
            return dto;
        });
        server.on("POST", "channels/serviceByTypeAndOwner", Channels::byTypeAndOwner);
        server.on("POST", "channels/{channelId}/place/{placeId}", call -> {
            Channel channel = owned(call);
            channel.places.add(call.longParam("placeId"));
            return "\"ok\"";
        });
        server.open("GET", "channels/{channelId}/avatar", call -> Images.get("channels/" + call.param("channelId") + "/avatar"));
        server.open("GET", "channels/{channelId}/avatar/thumbnail/{px}", call -> Images.get("channels/" + call.param("channelId") + "/avatar"));
        server.open("GET", "channels/{channelId}/banner", call -> Images.get("channels/" + call.param("channelId") + "/banner"));
        server.open("GET", "channels/{channelId}/photos/{photoKey}", call -> Images.get("pushes/" + call.param("photoKey") + "/media"));
        Pushes.register(server);
        Interactions.register(server);
        Schedules.register(server);
    }

    /** The channel of the path's channelId: an id, or (from deep links) a channel's name. */
    static Channel channel(Call call) {
        String key = call.param("channelId");
        if (key.matches("\\d+")) {
            return Store.channel(Long.parseLong(key));
        }
        for (Channel channel : Store.channels.values()) {
            if (channel.name.equalsIgnoreCase(key)) {
                return channel;
            }
        }
        throw new Failure(404, "CHANNEL_NOT_FOUND");
    }

    private static Channel owned(Call call) {
        Channel channel = channel(call);
        if (channel.ownerId != call.user.id) {
            throw new Failure("NO_PERMISSION");
        }
        return channel;
    }

    /** Public channels, and the private ones the user owns or follows. */
    static boolean visible(Channel channel, User user) {
        return channel.type == 0 || channel.ownerId == user.id || channel.subscribers.contains(user.id);
    }

    /** What the user does not follow yet (nor own, nor blocked). */
    static boolean recommendable(Channel channel, User user) {
        return channel.type == 0 && channel.ownerId != user.id && !channel.subscribers.contains(user.id)
                && !channel.blockedBy.contains(user.id);
    }

    /** Channels that pass the test and whose name holds the filter, newest first, as the union DTO. */
    private static List<Object> list(Call call, Predicate<Channel> test) {
        String filter = call.query("filter").trim().toLowerCase();
        List<Object> found = new ArrayList<>();
        for (Channel channel : Store.channels.values()) {
            if (test.test(channel) && channel.name.toLowerCase().contains(filter)) {
                found.add(0, dto(channel, call.user));
            }
        }
        return found;
    }

    /** The page of a list asked by page (0-based) and pageSize. */
    static <T> List<T> page(Call call, List<T> all) {
        return page(call.intQuery("page", 0), call.intQuery("pageSize", 20), all);
    }

    static <T> List<T> page(int page, int size, List<T> all) {
        int from = Math.max(0, page) * Math.max(1, size);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)));
    }

    /**
     * The channel as ChannelEntityDto (v2) and ChannelEntity (older screens) read it, for this user.
     */
    static Map<String, Object> dto(Channel channel, User user) {
        Map<String, Object> dto = new LinkedHashMap<>();
        String category = categoryName(channel.categoryId);
        Map<String, Object> categoryDto = new LinkedHashMap<>();
        categoryDto.put("id", channel.categoryId);
        categoryDto.put("_id", channel.categoryId);
        categoryDto.put("name", category);
        dto.put("id", channel.id);
        dto.put("name", channel.name);
        dto.put("description", channel.description);
        dto.put("site", channel.site);
        dto.put("phone", channel.phone);
        dto.put("type", channel.type);
        dto.put("categoryId", channel.categoryId);
        dto.put("category", categoryDto);
        dto.put("categoryName", category);
        dto.put("avatarUrl", Images.url("channels/" + channel.id + "/avatar"));
        dto.put("bannerUrl", Images.url("channels/" + channel.id + "/banner"));
        dto.put("keywords", channel.keywords);
        dto.put("status", channel.status);
        dto.put("ownerId", channel.ownerId);
        dto.put("subscriptions", channel.subscribers.size());
        dto.put("subscribersCount", channel.subscribers.size());
        dto.put("publications", Pushes.published(channel));
        dto.put("subscribed", channel.subscribers.contains(user.id));
        dto.put("subscribe", channel.subscribers.contains(user.id));
        dto.put("silenced", channel.silencedBy.contains(user.id));
        dto.put("blocked", channel.blockedBy.contains(user.id));
        dto.put("block", channel.blockedBy.contains(user.id));
        dto.put("liked", channel.likedBy.contains(user.id));
        dto.put("likeCount", channel.likedBy.size());
        dto.put("creationDate", channel.created);
        dto.put("lastUpdate", channel.lastUpdate);
        List<Object> services = new ArrayList<>();
        for (Channel.Service service : channel.services) {
            services.add(service(channel, service));
        }
        dto.put("services", services);
        return dto;
    }

    /** A service as ChannelServicesEntityDto and ChannelServiceEntity read it. */
    static Map<String, Object> service(Channel channel, Channel.Service service) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", service.id);
        dto.put("channelId", channel.id);
        dto.put("avatarUrl", Images.url("channels/" + channel.id + "/avatar"));
        dto.put("name", service.name);
        dto.put("description", service.description);
        dto.put("type", service.type);
        dto.put("link", service.link);
        dto.put("sacType", service.sacType);
        dto.put("parameters", service.parameters);
        dto.put("servicestemplate", service.templates);
        return dto;
    }

    static Channel.Service service(Channel channel, long id) {
        for (Channel.Service service : channel.services) {
            if (service.id == id) {
                return service;
            }
        }
        throw new Failure(404, "SERVICE_NOT_FOUND");
    }

    private static JsonArray categoryData() {
        return Data.json("channels.json").getAsJsonObject().getAsJsonArray("categories");
    }

    static String categoryName(long id) {
        for (JsonElement category : categoryData()) {
            if (category.getAsJsonObject().get("id").getAsLong() == id) {
                return category.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /** ChannelCategoryDto (type 1 = a category row) sorted by name, which the screen groups by letter. */
    private static Object categories() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement each : categoryData()) {
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("id", each.getAsJsonObject().get("id").getAsLong());
            category.put("name", each.getAsJsonObject().get("name").getAsString());
            category.put("selected", false);
            category.put("type", 1);
            list.add(category);
        }
        list.sort(Comparator.comparing(c -> (String) c.get("name")));
        return list;
    }

    /** ChannelsResultDto of the channels the user does not follow yet. */
    private static Object recommended(Call call) {
        List<Object> found = new ArrayList<>();
        for (Channel channel : Store.channels.values()) {
            if (recommendable(channel, call.user)) {
                Map<String, Object> dto = new LinkedHashMap<>();
                dto.put("id", channel.id);
                dto.put("ranking", (long) channel.subscribers.size());
                dto.put("channelid", channel.id);
                dto.put("channelname", channel.name);
                dto.put("channeldescription", channel.description);
                dto.put("categoryid", channel.categoryId);
                dto.put("categoryname", categoryName(channel.categoryId));
                dto.put("avatarurl", Images.url("channels/" + channel.id + "/avatar"));
                dto.put("bannerurl", Images.url("channels/" + channel.id + "/banner"));
                dto.put("sign", false);
                found.add(0, dto);
            }
        }
        return page(call, found);
    }

    /** RecommendedChannelServicesResultDto: services of channels the user does not follow yet. */
    private static Object recommendedServices(Call call) {
        List<Object> found = new ArrayList<>();
        for (Channel channel : Store.channels.values()) {
            if (recommendable(channel, call.user)) {
                for (Channel.Service service : channel.services) {
                    Map<String, Object> dto = new LinkedHashMap<>();
                    dto.put("id", service.id);
                    dto.put("ranking", (long) channel.subscribers.size());
                    dto.put("channelserviceid", service.id);
                    dto.put("servicename", service.name);
                    dto.put("servicedescription", service.description);
                    dto.put("servicetype", service.type);
                    dto.put("servicelink", service.link);
                    dto.put("channelname", channel.name);
                    dto.put("channelAvatar", Images.url("channels/" + channel.id + "/avatar"));
                    dto.put("channelid", channel.id);
                    found.add(0, dto);
                }
            }
        }
        return page(call, found);
    }

    static Object subscribe(User user, Channel channel, boolean subscribe) {
        if (subscribe && channel.subscribers.add(user.id)) {
            Interactions.add(channel.ownerId, Interactions.CHANNEL_SUBSCRIBED, user, channel, null);
        } else if (!subscribe) {
            channel.subscribers.remove(user.id);
        }
        return true;
    }

    private static Object mark(java.util.Set<Long> set, User user, boolean on) {
        if (on) {
            set.add(user.id);
        } else {
            set.remove(user.id);
        }
        return true;
    }

    private static Object like(Call call, boolean like) {
        Channel channel = channel(call);
        if (like && channel.likedBy.add(call.user.id)) {
            Interactions.add(channel.ownerId, Interactions.CHANNEL_LIKED, call.user, channel, null);
        } else if (!like) {
            channel.likedBy.remove(call.user.id);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("likes", (long) channel.likedBy.size());
        answer.put("liked", channel.likedBy.contains(call.user.id));
        return answer;
    }

    /** ChannelDetails: photos are the channel's image pushes, the fixed pushes those with a point, that the user may see. */
    private static Object detail(Call call) {
        Channel channel = channel(call);
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("fixedPushes", Pushes.fixed(channel, call.user));
        dto.put("places", places(channel));
        dto.put("photoKeys", Pushes.photoKeys(channel, call.user));
        dto.put("likes", (long) channel.likedBy.size());
        dto.put("subscribers", (long) channel.subscribers.size());
        dto.put("liked", channel.likedBy.contains(call.user.id));
        return dto;
    }

    /** The places tied to the channel (those still there, with a position: the app maps them), as PlaceEntity. */
    private static List<Object> places(Channel channel) {
        List<Object> places = new ArrayList<>();
        for (long id : channel.places) {
            Places.Place place = Places.places.get(id);
            if (place != null && Search.number(place.latitude) != null && Search.number(place.longitude) != null) {
                places.add(Places.json(place));
            }
        }
        return places;
    }

    /** channels/new and channels/update: the v2 ChannelManagerRequestDto and the older CreateChannelDTO. */
    private static Object save(Call call, boolean create) {
        JsonObject body = call.object();
        JsonObject sent = body.has("channel") && body.get("channel").isJsonObject() ? body.getAsJsonObject("channel") : new JsonObject();
        String name = Accounts.text(sent, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new Failure("INVALID_NAME");
        }
        Channel channel;
        if (create) {
            channel = new Channel(Store.newId(), call.user.id, name.trim());
        } else {
            channel = Store.channel(sent.get("id").getAsLong());
            if (channel.ownerId != call.user.id) {
                throw new Failure("NO_PERMISSION");
            }
        }
        for (Channel other : Store.channels.values()) {
            if (other != channel && other.name.equalsIgnoreCase(name.trim())) {
                // the older screen matches this status exactly, v2 any status holding "exist"
                throw new Failure("ALREADY_EXISTS");
            }
        }
        channel.name = name.trim();
        channel.description = Accounts.text(sent, "description");
        channel.site = Accounts.text(sent, "site");
        channel.phone = Accounts.text(sent, "phone");
        channel.type = sent.has("type") ? sent.get("type").getAsInt() : 0;
        channel.categoryId = sent.has("categoryId") ? sent.get("categoryId").getAsLong() : 0;
        channel.lastUpdate = new Date();
        String keywords = Accounts.text(body, "keywords");
        if (keywords != null) {
            channel.keywords.clear();
            for (String keyword : keywords.split(";")) {
                if (!keyword.trim().isEmpty()) {
                    channel.keywords.add(keyword.trim());
                }
            }
        }
        if (sent.has("services") && sent.get("services").isJsonArray()) {
            channel.services.clear();
            for (JsonElement each : sent.getAsJsonArray("services")) {
                channel.services.add(service(channel, each.getAsJsonObject()));
            }
        }
        Images.put("channels/" + channel.id + "/avatar", Accounts.text(body, "avatar"));
        Images.put("channels/" + channel.id + "/banner", Accounts.text(body, "banner"));
        Store.channels.put(channel.id, channel);
        Map<String, Object> dto = dto(channel, call.user);
        if (!create) {
            return dto;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("channel", dto);
        answer.put("keywords", String.join(";", channel.keywords));
        return answer;
    }

    /** A service as the app sent it; records it refers to (templates, parameters, values) get ids. */
    private static Channel.Service service(Channel channel, JsonObject sent) {
        long id = sent.has("id") ? sent.get("id").getAsLong() : 0;
        Channel.Service service = new Channel.Service(id > 0 ? id : Store.newId(), channel.id);
        service.name = Accounts.text(sent, "name");
        service.description = Accounts.text(sent, "description");
        service.type = sent.has("type") ? sent.get("type").getAsInt() : 0;
        service.link = Accounts.text(sent, "link");
        service.sacType = sent.has("sacType") && !sent.get("sacType").isJsonNull() ? sent.get("sacType").getAsInt() : 0;
        if (sent.has("parameters") && sent.get("parameters").isJsonArray()) {
            service.parameters = giveIds(sent.getAsJsonArray("parameters"));
        }
        if (sent.has("servicestemplate") && sent.get("servicestemplate").isJsonArray()) {
            service.templates = giveIds(sent.getAsJsonArray("servicestemplate"));
        }
        return service;
    }

    /** Gives every object in the tree an id (where it has none or 0) and returns the tree. */
    private static JsonArray giveIds(JsonArray array) {
        for (JsonElement element : array) {
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (!object.has("id") || object.get("id").getAsLong() == 0) {
                    object.addProperty("id", Store.newId());
                }
                for (Map.Entry<String, JsonElement> member : object.entrySet()) {
                    if (member.getValue().isJsonArray()) {
                        giveIds(member.getValue().getAsJsonArray());
                    }
                }
            }
        }
        return array;
    }

    private static Object delete(Call call) {
        Channel channel = owned(call);
        Store.channels.remove(channel.id);
        Images.remove("channels/" + channel.id + "/avatar");
        Images.remove("channels/" + channel.id + "/banner");
        return true;
    }

    /** ShortNameServicesDTO: the services of the asked types in the channels of the user of that name. */
    private static Object byTypeAndOwner(Call call) {
        JsonObject body = call.object();
        User owner = Store.user(Accounts.text(body, "userName"));
        if (owner == null) {
            throw new Failure("USER_NOT_EXISTS");
        }
        List<Integer> types = new ArrayList<>();
        for (JsonElement type : body.getAsJsonArray("servicesType")) {
            types.add(type.getAsInt());
        }
        List<Object> services = new ArrayList<>();
        for (Channel channel : Store.channels.values()) {
            for (Channel.Service service : channel.services) {
                if (channel.ownerId == owner.id && types.contains(service.type)) {
                    services.add(service(channel, service));
                }
            }
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", owner.id);
        user.put("username", owner.username);
        user.put("firstName", owner.firstName);
        user.put("lastName", owner.lastName);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("user", user);
        answer.put("servicesType", services);
        return answer;
    }
}
