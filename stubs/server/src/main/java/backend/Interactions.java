package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

/**
 * Backend replacement: interactions: what others did that concerns a user (a follow or
 * like of the user's channel, a like, comment or share of the user's push, a push received, a comment
 * on a push the user commented or liked), with read marks and the unread count.
 */
final class Interactions {
    static final int CHANNEL_SUBSCRIBED = 1;
    static final int CHANNEL_LIKED = 2;
    static final int CHANNEL_PUSH_LIKED = 3;
    static final int CHANNEL_PUSH_COMMENT = 4;
    static final int CHANNEL_PUSH_SHARED = 5;
    static final int PUSH_RECEIVED = 6;
    static final int COMMENT_ON_COMMENTED_PUSH = 11;
    static final int COMMENT_ON_LIKED_PUSH = 12;

    private static final List<Interaction> interactions = new ArrayList<>();

    private static final class Interaction {
        final long id = Store.newId();
        final long userId;
        final int type;
        final Date date;
        final long channelId;
        final long pushId;
        final String extras;
        boolean viewed;

        Interaction(long userId, int type, Date date, long channelId, long pushId, String extras) {
            this.userId = userId;
            this.type = type;
            this.date = date;
            this.channelId = channelId;
            this.pushId = pushId;
            this.extras = extras;
        }

        /** The user's, come (a scheduled push is received at its date) and not of a deleted channel. */
        boolean shownTo(User user) {
            return userId == user.id && date.getTime() <= System.currentTimeMillis()
                    && (channelId == 0 || Store.channels.containsKey(channelId));
        }
    }

    private Interactions() {
    }

    static void register(Server server) {
        server.on("GET", "users/interactions", call -> {
            List<Interaction> shown = new ArrayList<>();
            for (Interaction each : interactions) {
                if (each.shownTo(call.user)) {
                    shown.add(0, each);
                }
            }
            shown.sort((a, b) -> b.date.compareTo(a.date)); // newest first; a scheduled push's at its date
            List<Object> list = new ArrayList<>();
            for (Interaction each : Channels.page(call, shown)) {
                list.add(dto(each));
            }
            return list;
        });
        server.on("POST", "users/interactions/read", call -> {
            for (JsonElement id : call.array()) {
                for (Interaction each : interactions) {
                    if (each.id == id.getAsLong() && each.userId == call.user.id) {
                        each.viewed = true;
                    }
                }
            }
            return true;
        });
        server.on("GET", "users/interactions/unreadcount", call -> {
            int count = 0;
            for (Interaction each : interactions) {
                if (each.shownTo(call.user) && !each.viewed) {
                    count++;
                }
            }
            return String.valueOf(count);
        });
    }

    /** One interaction for userId, done by actor on the channel (and push, if any); none for one's own acts. */
    static void add(long userId, int type, User actor, Channel channel, Pushes.Push push) {
        if (userId == actor.id) {
            return;
        }
        JsonObject extras = new JsonObject();
        extras.addProperty("UserId", actor.id);
        extras.addProperty("UserName", Pushes.name(actor));
        extras.addProperty("ChannelName", channel == null ? null : channel.name);
        extras.addProperty("PushTitle", push == null ? null : push.header != null && !push.header.isEmpty() ? push.header : push.body);
        extras.addProperty("Remetente", channel == null ? Pushes.name(actor) : channel.name);
        Date date = push != null && push.date.after(new Date()) ? push.date : new Date();
        interactions.add(new Interaction(userId, type, date, channel == null ? 0 : channel.id, push == null ? 0 : push.id, extras.toString()));
    }

    /** UserInteractionDto; extras is JSON text. */
    private static Map<String, Object> dto(Interaction interaction) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", interaction.id);
        dto.put("userId", interaction.userId);
        dto.put("interactionType", interaction.type);
        dto.put("creationDate", interaction.date);
        dto.put("channelId", interaction.channelId);
        dto.put("serviceId", 0);
        dto.put("pushId", interaction.pushId);
        dto.put("extras", interaction.extras);
        dto.put("status", interaction.viewed ? 1 : 0);
        return dto;
    }
}
