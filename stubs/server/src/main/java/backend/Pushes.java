package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend replacement: pushes: publishing, the user and channel timelines, likes,
 * comments, hiding, share hashes, push media, the older channel-feed calls and the feed's cards.
 */
final class Pushes {
    private static final SecureRandom RANDOM = new SecureRandom();
    static final Map<Long, Push> pushes = new LinkedHashMap<>();
    /** User id -> ids of the pushes the user hid from the timeline. */
    private static final Map<Long, Set<Long>> hidden = new HashMap<>();
    /** User id -> ids of the cards the user has read. */
    private static final Map<Long, Set<Long>> readCards = new HashMap<>();
    /** "userId/channelId" -> delivered ticks up to which the user read the channel (older screens). */
    private static final Map<String, Long> readUpTo = new HashMap<>();

    /** A push: published by the channel's owner to its receivers at a date. */
    static final class Push {
        final long id;
        final long channelId;
        final long publisherId;
        String header;
        String body;
        String link;
        int pushType;
        int alertType;
        boolean notNotification;
        Double latitude;
        Double longitude;
        Double radius;
        Date date = new Date();
        String hash;
        /** Sent to all the channel's followers (not to chosen groups or contacts). */
        boolean toAll;
        final Set<Long> receivers = new LinkedHashSet<>();
        final Map<Long, Date> likes = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();

        Push(long id, long channelId, long publisherId) {
            this.id = id;
            this.channelId = channelId;
            this.publisherId = publisherId;
        }
    }

    static final class Comment {
        final long id;
        final long pushId;
        final long userId;
        String text;
        final Date date = new Date();
        Date lastUpdate = new Date();

        Comment(long id, long pushId, long userId) {
            this.id = id;
            this.pushId = pushId;
            this.userId = userId;
        }
    }

    private Pushes() {
    }

    static void register(Server server) {
        server.on("POST", "pushes/publish", Pushes::publish);
        server.on("GET", "pushes/user/timeline", Pushes::timeline);
        server.on("GET", "pushes/{pushId}/detail", call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("push", dto(push(call), call.user));
            result.put("statusCode", 0);
            return result;
        });
        server.on("GET", "pushes/public/{hash}", Pushes::byHash);
        server.on("POST", "pushes/{pushId}/like", call -> like(call, true));
        server.on("POST", "pushes/{pushId}/unlike", call -> like(call, false));
        server.on("POST", "pushes/likesAndComments", call -> {
            List<Object> counts = new ArrayList<>();
            for (JsonElement id : call.array()) {
                counts.add(counts(pushes.get(id.getAsLong()), call.user));
            }
            return counts;
        });
        server.on("GET", "pushes/{pushId}/likes", Pushes::likers);
        server.on("GET", "pushes/{pushId}/comments", Pushes::comments);
        server.on("POST", "pushes/comment", call -> comment(call, null));
        server.on("POST", "pushes/comment/update", call -> comment(call, call.object().get("id").getAsLong()));
        server.on("POST", "pushes/comment/{commentId}/delete", Pushes::deleteComment);
        server.on("POST", "pushes/user/hideUserFeed", call -> hide(call.user, call));
        server.on("POST", "pushes/user/{userId}/channel/{channelId}/hideUserFeeds", call -> hide(call.user, call));
        server.on("POST", "pushes/user/{userId}/hideAllUserFeeds", call -> hideAll(call.user, 0));
        server.on("POST", "pushes/user/{userId}/channel/{channelId}/hideAllUserFeeds",
                call -> hideAll(call.user, call.longParam("channelId")));
        server.on("GET", "pushes/{userId}/recent", Pushes::recent);
        server.on("GET", "pushes/{userId}/{channelId}/search", call -> {
            List<Object> feed = new ArrayList<>();
            String ticks = call.query("lastUserFeedTime");
            long since = ticks.matches("\\d+") ? Long.parseLong(ticks) : 0;
            for (Push push : feed(call.user, Store.channel(call.longParam("channelId")))) {
                if (push.date.getTime() > since) {
                    feed.add(entry(push, call.user));
                }
            }
            return feed;
        });
        server.on("POST", "pushes/user/{userId}/channels/{channelId}/read/{ticks}", call -> {
            readUpTo.put(call.user.id + "/" + call.param("channelId"), call.longParam("ticks"));
            return "\"ok\"";
        });
        server.on("POST", "pushes/user/{userId}/channels/{channelId}/readall", call -> {
            readUpTo.put(call.user.id + "/" + call.param("channelId"), System.currentTimeMillis());
            return true;
        });
        server.open("GET", "pushes/{pushId}/media", call -> Images.get("pushes/" + call.longParam("pushId") + "/media"));
        server.open("GET", "pushes/media/get", call -> Images.get("pushes/" + call.query("directory").replaceAll("\\D+", "") + "/media"));
        server.on("GET", "cards/unreadcards", Pushes::cards);
        server.on("GET", "cards/markread", call -> {
            readCards.computeIfAbsent(call.user.id, k -> new LinkedHashSet<>()).add(Long.parseLong(call.query("cardId")));
            return true;
        });
    }

    private static Push push(Call call) {
        return push(call.longParam("pushId"));
    }

    /** The push of this id, while its channel is there. */
    private static Push push(long id) {
        Push push = pushes.get(id);
        if (push == null || !Store.channels.containsKey(push.channelId)) {
            throw new Failure(404, "PUSH_NOT_FOUND");
        }
        return push;
    }

    /** PushWebDTO from the channel's owner: to all followers, to the members of groups, or to chosen users. */
    private static Object publish(Call call) {
        JsonObject body = call.object();
        JsonObject sent = body.getAsJsonObject("push");
        Channel channel = Store.channel(sent.get("channelId").getAsLong());
        Map<String, Object> result = new LinkedHashMap<>();
        if (channel.ownerId != call.user.id) {
            result.put("status", "NO_PERMISSION");
            return result;
        }
        Push push = new Push(Store.newId(), channel.id, call.user.id);
        push.header = Accounts.text(sent, "header");
        push.body = Accounts.text(sent, "body");
        push.link = Accounts.text(sent, "link");
        push.pushType = sent.has("pushType") ? sent.get("pushType").getAsInt() : 0;
        push.alertType = sent.has("alertType") ? sent.get("alertType").getAsInt() : 0;
        push.notNotification = sent.has("notNotification") && sent.get("notNotification").getAsBoolean();
        if (sent.has("latitude") && sent.has("longitude")) {
            push.latitude = sent.get("latitude").getAsDouble();
            push.longitude = sent.get("longitude").getAsDouble();
            push.radius = sent.has("radius") ? sent.get("radius").getAsDouble() : null;
        }
        if (body.has("deliverDate") && !body.get("deliverDate").isJsonNull()) {
            push.date = new Date(body.get("deliverDate").getAsLong());
            if (push.date.getTime() < System.currentTimeMillis() - 60000) {
                result.put("status", "INVALID_DELIVER_DATE");
                return result;
            }
        }
        if ((push.body == null || push.body.trim().isEmpty()) && (push.header == null || push.header.trim().isEmpty())) {
            result.put("status", "ALL_FIELDS_REQUIRED");
            return result;
        }
        boolean anyGroup = false;
        if (body.has("groups")) {
            for (JsonElement id : body.getAsJsonArray("groups")) {
                push.receivers.addAll(Store.group(id.getAsLong()).members);
                anyGroup = true;
            }
        }
        boolean anyRecipient = false;
        if (body.has("recipients") && body.get("recipients").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("recipients")) {
                push.receivers.add(id.getAsLong());
                anyRecipient = true;
            }
        }
        push.toAll = !anyGroup && !anyRecipient;
        if (push.toAll) {
            push.receivers.addAll(channel.subscribers);
        }
        push.receivers.remove(call.user.id);
        push.receivers.removeAll(channel.blockedBy);
        push.receivers.retainAll(Store.users.keySet());
        byte[] hash = new byte[8];
        RANDOM.nextBytes(hash);
        push.hash = String.format("%016x", new java.math.BigInteger(1, hash));
        Images.put("pushes/" + push.id + "/media", Accounts.text(body, "media"));
        pushes.put(push.id, push);
        channel.lastUpdate = new Date();
        for (long receiver : push.receivers) {
            Interactions.add(receiver, Interactions.PUSH_RECEIVED, call.user, channel, push);
        }
        result.put("status", "OK");
        result.put("sentTo", push.receivers.size());
        return result;
    }

    /** The pushes of a channel (or all channels if null) the user may see, newest first, less the hidden ones. */
    static List<Push> feed(User user, Channel only) {
        List<Push> feed = new ArrayList<>();
        Set<Long> hid = hidden.getOrDefault(user.id, new LinkedHashSet<>());
        for (Push push : pushes.values()) {
            Channel channel = Store.channels.get(push.channelId);
            boolean mine = channel != null && channel.ownerId == user.id;
            boolean reached = push.receivers.contains(user.id);
            boolean seen = only == null ? reached
                    : push.channelId == only.id && (reached || mine || push.toAll && Channels.visible(only, user));
            if (channel != null && seen && !hid.contains(push.id) && (mine || push.date.getTime() <= System.currentTimeMillis())) {
                feed.add(0, push);
            }
        }
        feed.sort((a, b) -> b.date.compareTo(a.date));
        return feed;
    }

    /** The user feed, or with channelId a channel's feed; filter on the push's texts. */
    private static Object timeline(Call call) {
        Channel only = call.query("channelId").isEmpty() ? null : Store.channel(Long.parseLong(call.query("channelId")));
        String filter = call.query("filter").trim().toLowerCase();
        List<Object> feed = new ArrayList<>();
        for (Push push : feed(call.user, only)) {
            String text = ((push.header == null ? "" : push.header) + " " + (push.body == null ? "" : push.body)).toLowerCase();
            if (text.contains(filter)) {
                feed.add(entry(push, call.user));
            }
        }
        return Channels.page(call.intQuery("page", 0), call.intQuery("pageSize", 30), feed);
    }

    /** RecentFeedEntity: one push as it reached (or is shown to) the user. */
    static Map<String, Object> entry(Push push, User user) {
        Map<String, Object> entry = new LinkedHashMap<>();
        boolean reached = push.receivers.contains(user.id);
        entry.put("id", push.id);
        entry.put("channelId", push.channelId);
        entry.put("userId", user.id);
        entry.put("pushId", push.id);
        entry.put("push", dto(push, user));
        entry.put("feedType", 1);
        Long read = readUpTo.get(user.id + "/" + push.channelId);
        entry.put("status", read != null && read >= push.date.getTime() ? 1 : 0);
        entry.put("createDate", push.date);
        entry.put("deliveredDate", push.date);
        entry.put("deliveredTicks", push.date.getTime());
        entry.put("latitude", push.latitude == null ? null : String.valueOf(push.latitude));
        entry.put("longitude", push.longitude == null ? null : String.valueOf(push.longitude));
        entry.put("fake", !reached);
        entry.put("downloaded", false);
        return entry;
    }

    /** PushEntity (feeds) and PushEntityDto (detail, share links) in one. */
    static Map<String, Object> dto(Push push, User user) {
        Channel channel = Store.channels.get(push.channelId);
        User publisher = Store.users.get(push.publisherId);
        Map<String, Object> dto = counts(push, user);
        dto.put("id", push.id);
        dto.put("publisherUserId", push.publisherId);
        dto.put("publisherUserName", publisher == null ? null : name(publisher));
        dto.put("alertType", push.alertType);
        dto.put("notNotification", push.notNotification);
        dto.put("channelId", push.channelId);
        dto.put("channelName", channel == null ? "" : channel.name);
        dto.put("header", push.header);
        dto.put("body", push.body == null ? "" : push.body);
        dto.put("link", push.link);
        dto.put("latitude", push.latitude);
        dto.put("longitude", push.longitude);
        dto.put("radius", push.radius);
        dto.put("pushTarget", push.toAll ? 0 : 1);
        dto.put("pushType", push.pushType);
        dto.put("createDate", push.date);
        dto.put("date", push.date);
        dto.put("hash", push.hash);
        dto.put("received", (long) push.receivers.size());
        dto.put("isLiking", false);
        return dto;
    }

    /** PushLikeComment / PlaceLikeComment. */
    private static Map<String, Object> counts(Push push, User user) {
        Map<String, Object> counts = new LinkedHashMap<>();
        counts.put("pushId", push == null ? 0 : push.id);
        counts.put("likes", push == null ? 0 : push.likes.size());
        counts.put("comments", push == null ? 0 : push.comments.size());
        counts.put("liked", push != null && push.likes.containsKey(user.id));
        counts.put("commented", push != null && commented(push, user.id));
        return counts;
    }

    private static boolean commented(Push push, long userId) {
        for (Comment comment : push.comments) {
            if (comment.userId == userId) {
                return true;
            }
        }
        return false;
    }

    static String name(User user) {
        return user.fullName().isEmpty() ? user.username : user.fullName();
    }

    /** A share link was opened: the push, and for its publisher a "shared" interaction. */
    private static Object byHash(Call call) {
        for (Push push : pushes.values()) {
            if (push.hash.equals(call.param("hash")) && Store.channels.containsKey(push.channelId)) {
                Interactions.add(push.publisherId, Interactions.CHANNEL_PUSH_SHARED, call.user, Store.channels.get(push.channelId), push);
                return dto(push, call.user);
            }
        }
        throw new Failure(404, "PUSH_NOT_FOUND");
    }

    private static Object like(Call call, boolean like) {
        Push push = push(call);
        if (like && !push.likes.containsKey(call.user.id)) {
            push.likes.put(call.user.id, new Date());
            Interactions.add(push.publisherId, Interactions.CHANNEL_PUSH_LIKED, call.user, Store.channels.get(push.channelId), push);
        } else if (!like) {
            push.likes.remove(call.user.id);
        }
        return counts(push, call.user);
    }

    /** UserLikeListDTO of the likers, in the asked order of their like. */
    private static Object likers(Call call) {
        Push push = push(call);
        List<Object> likers = new ArrayList<>();
        for (Map.Entry<Long, Date> like : push.likes.entrySet()) {
            User user = Store.users.get(like.getKey());
            if (user != null) {
                Map<String, Object> dto = new LinkedHashMap<>();
                dto.put("id", user.id);
                dto.put("firstName", user.firstName);
                dto.put("lastName", user.lastName);
                dto.put("userName", user.username);
                dto.put("likeDate", like.getValue());
                dto.put("pushId", push.id);
                likers.add(dto);
            }
        }
        if (call.query("orderType").equalsIgnoreCase("desc")) {
            java.util.Collections.reverse(likers);
        }
        return Channels.page(call, likers);
    }

    /** PushCommentEntityDto (v2) and PushComment (older screens) in one. */
    private static Map<String, Object> dto(Comment comment) {
        User user = Store.users.get(comment.userId);
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", comment.id);
        dto.put("pushId", comment.pushId);
        dto.put("userId", comment.userId);
        dto.put("comment", comment.text);
        dto.put("commentDate", comment.date);
        dto.put("lastUpdate", comment.lastUpdate);
        dto.put("firstName", user == null ? "" : user.firstName);
        dto.put("lastName", user == null ? "" : user.lastName);
        dto.put("userName", user == null ? "" : user.username);
        return dto;
    }

    /** Comments, newest first unless orderType=asc. */
    private static Object comments(Call call) {
        List<Object> list = new ArrayList<>();
        for (Comment comment : push(call).comments) {
            list.add(dto(comment));
        }
        if (!call.query("orderType").equalsIgnoreCase("asc")) {
            java.util.Collections.reverse(list);
        }
        return Channels.page(call, list);
    }

    /**
     * A new comment (id null) or an update of the author's own. A new one makes interactions for the
     * channel's owner, for those who commented the push and for those who liked it.
     */
    private static Object comment(Call call, Long id) {
        JsonObject body = call.object();
        String text = Accounts.text(body, "comment");
        if (text == null || text.trim().isEmpty()) {
            throw new Failure("ALL_FIELDS_REQUIRED");
        }
        if (id != null) {
            Comment comment = find(id, call.user);
            comment.text = text;
            comment.lastUpdate = new Date();
            return dto(comment);
        }
        Push push = push(body.get("pushId").getAsLong());
        Channel channel = Store.channels.get(push.channelId);
        Set<Long> commenters = new LinkedHashSet<>();
        for (Comment each : push.comments) {
            commenters.add(each.userId);
        }
        Comment comment = new Comment(Store.newId(), push.id, call.user.id);
        comment.text = text;
        push.comments.add(comment);
        Interactions.add(push.publisherId, Interactions.CHANNEL_PUSH_COMMENT, call.user, channel, push);
        for (long other : commenters) {
            if (other != push.publisherId) {
                Interactions.add(other, Interactions.COMMENT_ON_COMMENTED_PUSH, call.user, channel, push);
            }
        }
        for (long other : push.likes.keySet()) {
            if (other != push.publisherId && !commenters.contains(other)) {
                Interactions.add(other, Interactions.COMMENT_ON_LIKED_PUSH, call.user, channel, push);
            }
        }
        return dto(comment);
    }

    /** The comment of this id, which this user wrote or whose push's channel this user owns. */
    private static Comment find(long id, User user) {
        for (Push push : pushes.values()) {
            for (Comment comment : push.comments) {
                if (comment.id == id) {
                    Channel channel = Store.channels.get(push.channelId);
                    if (comment.userId != user.id && (channel == null || channel.ownerId != user.id)) {
                        throw new Failure("NO_PERMISSION");
                    }
                    return comment;
                }
            }
        }
        throw new Failure(404, "COMMENT_NOT_FOUND");
    }

    private static Object deleteComment(Call call) {
        Comment comment = find(call.longParam("commentId"), call.user);
        pushes.get(comment.pushId).comments.remove(comment);
        return "true";
    }

    private static Object hide(User user, Call call) {
        for (JsonElement id : call.array()) {
            hidden.computeIfAbsent(user.id, k -> new LinkedHashSet<>()).add(id.getAsLong());
        }
        return "true";
    }

    /** Hides every push in the user's timeline (of one channel if channelId > 0). */
    private static Object hideAll(User user, long channelId) {
        for (Push push : feed(user, channelId > 0 ? Store.channel(channelId) : null)) {
            hidden.computeIfAbsent(user.id, k -> new LinkedHashSet<>()).add(push.id);
        }
        return "true";
    }

    /** UserFeedEntity: for each channel the user follows, its newest push that reached the user. */
    private static Object recent(Call call) {
        List<Object> recent = new ArrayList<>();
        for (Channel channel : Store.channels.values()) {
            List<Push> feed = feed(call.user, channel);
            if (channel.subscribers.contains(call.user.id) && !feed.isEmpty()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("channel", Channels.dto(channel, call.user));
                item.put("recentFeed", entry(feed.get(0), call.user));
                recent.add(item);
            }
        }
        return recent;
    }

    static int published(Channel channel) {
        int count = 0;
        for (Push push : pushes.values()) {
            if (push.channelId == channel.id) {
                count++;
            }
        }
        return count;
    }

    /** The channel's pushes the user may see that the publisher fixed at a point. */
    static List<Push> located(User user, Channel channel) {
        List<Push> located = new ArrayList<>();
        for (Push push : feed(user, channel)) {
            if (push.latitude != null && push.longitude != null) {
                located.add(push);
            }
        }
        return located;
    }

    /** FixedPushesEntity of the channel's pushes fixed at a point: where, how many got it, whether the user did. */
    static List<Object> fixed(Channel channel, User user) {
        List<Object> fixed = new ArrayList<>();
        for (Push push : located(user, channel)) {
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("hasReceived", push.receivers.contains(user.id));
            dto.put("receivers", String.valueOf(push.receivers.size()));
            dto.put("latitude", String.valueOf(push.latitude));
            dto.put("longitude", String.valueOf(push.longitude));
            dto.put("radius", push.radius == null ? null : String.valueOf(push.radius));
            fixed.add(dto);
        }
        return fixed;
    }

    /** The channel's feed entries that carry media (image, video, audio): its documents. */
    static List<Object> documents(Channel channel, User user) {
        List<Object> documents = new ArrayList<>();
        for (Push push : feed(user, channel)) {
            if (push.pushType >= 2 && Images.has("pushes/" + push.id + "/media")) {
                documents.add(entry(push, user));
            }
        }
        return documents;
    }

    /** Keys of the channel's photos: the ids of its image pushes the user may see. */
    static List<String> photoKeys(Channel channel, User user) {
        List<String> keys = new ArrayList<>();
        for (Push push : feed(user, channel)) {
            if (push.pushType == 2 && Images.has("pushes/" + push.id + "/media")) {
                keys.add(String.valueOf(push.id));
            }
        }
        return keys;
    }

    /**
     * GetCardDTO: a card for each channel the user does not follow yet (CHANNEL), each service of such
     * a channel (SERVICE) and each push those channels sent to all (PUSH), less the cards read.
     */
    private static Object cards(Call call) {
        Set<Long> read = readCards.getOrDefault(call.user.id, new LinkedHashSet<>());
        List<Object> cards = new ArrayList<>();
        for (Channel channel : Store.channels.values()) {
            if (!Channels.recommendable(channel, call.user)) {
                continue;
            }
            String category = Channels.categoryName(channel.categoryId);
            if (!read.contains(channel.id)) {
                JsonObject extra = new JsonObject();
                extra.addProperty("name", channel.name);
                extra.addProperty("channelName", channel.name);
                extra.addProperty("description", channel.description);
                extra.addProperty("categoryId", channel.categoryId);
                extra.addProperty("categoryName", category);
                cards.add(card(channel.id, 0, 0, channel, call.user, extra));
            }
            for (Channel.Service service : channel.services) {
                if (!read.contains(service.id)) {
                    JsonObject extra = new JsonObject();
                    extra.addProperty("name", service.name);
                    extra.addProperty("channelName", channel.name);
                    extra.addProperty("description", service.description);
                    extra.addProperty("serviceId", service.id);
                    extra.addProperty("type", service.type);
                    extra.addProperty("link", service.link);
                    extra.addProperty("categoryId", channel.categoryId);
                    extra.addProperty("categoryName", category);
                    cards.add(card(service.id, 2, 0, channel, call.user, extra));
                }
            }
            for (Push push : pushes.values()) {
                if (push.channelId == channel.id && push.toAll && !read.contains(push.id)
                        && push.date.getTime() <= System.currentTimeMillis()) {
                    JsonObject extra = new JsonObject();
                    extra.addProperty("channelName", channel.name);
                    extra.addProperty("title", push.header);
                    extra.addProperty("body", push.body);
                    extra.addProperty("link", push.link);
                    extra.addProperty("pushType", push.pushType);
                    extra.addProperty("liked", push.likes.containsKey(call.user.id));
                    extra.addProperty("categoryId", channel.categoryId);
                    extra.addProperty("categoryName", category);
                    cards.add(card(push.id, 1, push.id, channel, call.user, extra));
                }
            }
        }
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("cards", Channels.page(call, cards));
        dto.put("themes", new ArrayList<>());
        return dto;
    }

    private static Map<String, Object> card(long id, int type, long pushId, Channel channel, User user, JsonObject extra) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("id", id);
        card.put("cardType", type);
        card.put("pushId", pushId);
        card.put("channelId", channel.id);
        Push push = pushes.get(pushId);
        card.put("liked", push != null && push.likes.containsKey(user.id));
        card.put("subscribed", channel.subscribers.contains(user.id));
        card.put("extra", extra.toString());
        return card;
    }
}
