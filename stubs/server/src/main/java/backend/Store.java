package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Everything the backend replacement keeps, in memory: gone when it stops. Handlers run one at a time
 * (Server holds this class's lock around each), so plain maps do.
 */
public final class Store {
    private static long lastId = 0;

    public static final Map<Long, User> users = new LinkedHashMap<>();
    /** Access token -> its user and the time it was issued. */
    public static final Map<String, Token> tokens = new LinkedHashMap<>();
    public static final Map<Long, Channel> channels = new LinkedHashMap<>();
    public static final Map<Long, Group> groups = new LinkedHashMap<>();

    public static final class Token {
        public final long userId;
        public final long issued;

        Token(long userId, long issued) {
            this.userId = userId;
            this.issued = issued;
        }
    }

    private Store() {
    }

    /** One sequence for every kind of record: ids start at 1 and never repeat. */
    public static long newId() {
        return ++lastId;
    }

    /** The user of this id or user name (case aside), or null. */
    public static User user(String idOrName) {
        if (idOrName == null) {
            return null;
        }
        if (idOrName.matches("\\d+") && users.containsKey(Long.parseLong(idOrName))) {
            return users.get(Long.parseLong(idOrName));
        }
        for (User user : users.values()) {
            if (user.username.equalsIgnoreCase(idOrName)) {
                return user;
            }
        }
        return null;
    }

    /** The channel of this id, or throws the app's not-found status. */
    public static Channel channel(long id) {
        Channel channel = channels.get(id);
        if (channel == null) {
            throw new Failure(404, "CHANNEL_NOT_FOUND");
        }
        return channel;
    }

    /** The group of this id, or throws GROUP_NOT_FOUND, which the app reads as "gone". */
    public static Group group(long id) {
        Group group = groups.get(id);
        if (group == null) {
            throw new Failure("GROUP_NOT_FOUND");
        }
        return group;
    }
}
