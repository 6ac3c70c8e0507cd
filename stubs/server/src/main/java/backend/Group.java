package backend;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Backend replacement: a group of users: a chat group (the pubsub node G:&lt;id&gt; on prosody) and a set of receivers a
 * channel's owner may send pushes to.
 */
public final class Group {
    public final long id;
    public long ownerId;
    public String name;
    public String description;
    /** ALL, ONLY_PUSH or ATTENDANCE (the support chat of a channel's service). */
    public String type = "ALL";
    /** The members, the owner among them. */
    public final Set<Long> members = new LinkedHashSet<>();
    /** Members who may write in the group besides the owner. */
    public final Set<Long> permitted = new LinkedHashSet<>();
    public final Set<Long> silencedBy = new LinkedHashSet<>();

    public Group(long id, long ownerId, String name) {
        this.id = id;
        this.ownerId = ownerId;
        this.name = name;
    }
}
