package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend replacement: users found by name, chat groups (each also a
 * pubsub node, see Pubsub) with their avatars, and the support chats of channel services (sac/create).
 */
final class Contacts {
    /** Group types by their code (GroupType's order): ALL, ONLY_PUSH, ATTENDANCE. */
    private static final List<String> TYPES = Arrays.asList("ALL", "ONLY_PUSH", "ATTENDANCE");
    /** "serviceId:userId" -> the support group opened for that user on that service. */
    private static final Map<String, Long> supportGroups = new LinkedHashMap<>();

    private Contacts() {
    }

    static void register(Server server) {
        server.on("POST", "contacts/contact/search", Contacts::searchUsers);
        server.on("POST", "contacts/group/search", Contacts::searchGroups);
        server.on("POST", "search/groups", call -> groups(call.user, ""));
        server.on("GET", "contacts/group/{groupId}", call -> json(Store.group(call.longParam("groupId")), call.user));
        server.on("GET", "contacts/group/{groupId}/associations", Contacts::associations);
        server.on("POST", "contacts/groupContact", Contacts::saveGroup);
        server.on("POST", "contacts/group/{groupId}/leave", Contacts::leave);
        server.on("POST", "contacts/group/{groupId}/delete", Contacts::delete);
        server.open("GET", "contacts/groups/{groupId}/avatar/thumbnail/{px}", call -> Images.get("contacts/groups/" + call.longParam("groupId") + "/avatar"));
        server.on("POST", "sac/create", Contacts::support);
    }

    private static boolean holds(String filter, String... texts) {
        for (String text : texts) {
            if (text != null && text.toLowerCase().contains(filter.toLowerCase().trim())) {
                return true;
            }
        }
        return false;
    }

    /** Other users whose names hold the filter (a channel's subscribers when a channel is named). */
    static List<User> users(User caller, String filter, long channelId) {
        List<User> list = new ArrayList<>();
        Channel channel = Store.channels.get(channelId);
        for (User user : Store.users.values()) {
            if (user.id != caller.id && (channel == null || channel.subscribers.contains(user.id))
                    && holds(filter, user.username, user.fullName())) {
                list.add(user);
            }
        }
        return list;
    }

    /**
     * ContactSearchResult (v2) and UserItemDTO (the older screens read every key, so none is null) in
     * one; e-mail and phone as the user's profile shows them to others, the CPF never.
     */
    static Map<String, Object> contact(User user) {
        Map<String, Object> seen = Profiles.user(user, false);
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", user.id);
        dto.put("userId", user.id);
        dto.put("myPushUserId", user.id);
        dto.put("contactId", user.id);
        dto.put("groupContactId", 0);
        dto.put("contactType", 0);
        dto.put("username", user.username);
        dto.put("firstName", user.firstName);
        dto.put("lastName", user.lastName);
        dto.put("email", seen.get("email") == null ? "" : seen.get("email"));
        dto.put("cpf", "");
        dto.put("phone", seen.get("phone"));
        return dto;
    }

    private static Object searchUsers(Call call) {
        JsonObject body = call.object();
        String filter = Accounts.text(body, "filter") == null ? "" : Accounts.text(body, "filter");
        long channelId = body.has("channelId") && !body.get("channelId").isJsonNull() ? body.get("channelId").getAsLong() : 0;
        List<Object> list = new ArrayList<>();
        for (User user : Channels.page(body.get("page").getAsInt(), body.get("pageSize").getAsInt(), users(call.user, filter, channelId))) {
            list.add(contact(user));
        }
        return list;
    }

    /** ContactGroupSearchItem, with the older screens' and GroupSearchResult's keys. */
    static Map<String, Object> json(Group group, User user) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", group.id);
        dto.put("userId", group.ownerId);
        dto.put("name", group.name);
        dto.put("groupType", TYPES.indexOf(group.type));
        dto.put("hasPermission", group.ownerId == user.id || group.permitted.contains(user.id));
        dto.put("isParticipant", group.members.contains(user.id));
        dto.put("isEjjaberdParticipant", group.members.contains(user.id));
        dto.put("isSilenced", group.silencedBy.contains(user.id));
        return dto;
    }

    /** The user's groups whose names hold the filter. */
    static List<Object> groups(User user, String filter) {
        List<Object> list = new ArrayList<>();
        for (Group group : Store.groups.values()) {
            if (group.members.contains(user.id) && holds(filter, group.name)) {
                list.add(json(group, user));
            }
        }
        return list;
    }

    private static Object searchGroups(Call call) {
        JsonObject body = call.object();
        String filter = Accounts.text(body, "filter") == null ? "" : Accounts.text(body, "filter");
        return Channels.page(body.get("page").getAsInt(), body.get("pageSize").getAsInt(), groups(call.user, filter));
    }

    private static Object associations(Call call) {
        Group group = Store.group(call.longParam("groupId"));
        List<Object> list = new ArrayList<>();
        for (long id : group.members) {
            User member = Store.users.get(id);
            if (member == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("groupName", group.name);
            row.put("userId", member.id);
            row.put("firstName", member.firstName);
            row.put("lastName", member.lastName);
            row.put("userName", member.username);
            row.put("hasPermission", group.ownerId == id || group.permitted.contains(id));
            row.put("isOwner", group.ownerId == id);
            list.add(row);
        }
        return list;
    }

    /** CreateGroupRequest: a new group (id 0) of the caller, or the owner's changes; answers the bare id. */
    private static Object saveGroup(Call call) {
        JsonObject body = call.object();
        JsonObject fields = body.getAsJsonObject("group");
        long id = fields.has("id") ? fields.get("id").getAsLong() : 0;
        String name = Accounts.text(fields, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new Failure("INVALID_NAME");
        }
        Group group = id == 0 ? new Group(Store.newId(), call.user.id, name.trim()) : Store.group(id);
        if (group.ownerId != call.user.id && !group.permitted.contains(call.user.id)) {
            throw new Failure("NO_PERMISSION");
        }
        Set<Long> former = new LinkedHashSet<>(group.members);
        group.name = name.trim();
        group.description = Accounts.text(fields, "description");
        group.members.clear();
        group.members.add(group.ownerId);
        if (body.has("userIds")) {
            for (JsonElement member : body.getAsJsonArray("userIds")) {
                if (Store.users.containsKey(member.getAsLong())) {
                    group.members.add(member.getAsLong());
                }
            }
        }
        group.permitted.retainAll(group.members);
        Images.put("contacts/groups/" + group.id + "/avatar", Accounts.text(body, "avatar"));
        Store.groups.put(group.id, group);
        Pubsub.sync(group, former);
        return String.valueOf(group.id);
    }

    /** A member leaves; an owner who leaves hands the group to the next member (or it ends). */
    private static Object leave(Call call) {
        Group group = Store.group(call.longParam("groupId"));
        Set<Long> former = new LinkedHashSet<>(group.members);
        group.members.remove(call.user.id);
        group.permitted.remove(call.user.id);
        if (group.members.isEmpty()) {
            return remove(group);
        }
        if (group.ownerId == call.user.id) {
            group.ownerId = group.members.iterator().next();
        }
        Pubsub.sync(group, former);
        return "true";
    }

    private static Object delete(Call call) {
        Group group = Store.group(call.longParam("groupId"));
        if (group.ownerId != call.user.id) {
            throw new Failure("NO_PERMISSION");
        }
        return remove(group);
    }

    private static Object remove(Group group) {
        Store.groups.remove(group.id);
        Images.remove("contacts/groups/" + group.id + "/avatar");
        supportGroups.values().remove(group.id);
        Pubsub.delete(group);
        return "true";
    }

    /**
     * Opens the support chat of a channel's service (type 3): for sacType 0 a group (ATTENDANCE) of
     * the user and the channel's owner, kept for the next call; for sacType 1 the owner to chat with.
     */
    private static Object support(Call call) {
        JsonObject body = call.object();
        Channel channel = Store.channel(body.get("channelId").getAsLong());
        long serviceId = body.get("channelServiceId").getAsLong();
        Channel.Service service = null;
        for (Channel.Service each : channel.services) {
            if (each.id == serviceId && each.type == 3) {
                service = each;
            }
        }
        User owner = Store.users.get(channel.ownerId);
        if (service == null || owner == null || owner.id == call.user.id) {
            throw new Failure("INCONSISTENT_DATA");
        }
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("ownerId", owner.id);
        if (service.sacType == 1) {
            dto.put("userId", owner.id);
            dto.put("username", owner.username);
            return dto;
        }
        String key = serviceId + ":" + call.user.id;
        Group group = supportGroups.containsKey(key) ? Store.groups.get(supportGroups.get(key)) : null;
        if (group == null) {
            group = new Group(Store.newId(), owner.id, channel.name + " - " + service.name);
            group.type = "ATTENDANCE";
            group.members.add(owner.id);
            group.members.add(call.user.id);
            Store.groups.put(group.id, group);
            supportGroups.put(key, group.id);
            Pubsub.sync(group, new LinkedHashSet<>());
        }
        dto.put("groupId", group.id);
        dto.put("groupName", group.name);
        dto.put("groupType", TYPES.indexOf(group.type));
        return dto;
    }
}
