package backend;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Backend replacement: a channel: its owner publishes pushes to its subscribers. */
public final class Channel {
    public final long id;
    public long ownerId;
    public String name;
    public String description;
    public String site;
    public String phone;
    /** 0 public, 1 private. */
    public int type;
    public long categoryId;
    public final List<String> keywords = new ArrayList<>();
    /** 1 active. */
    public int status = 1;
    public Date created = new Date();
    public Date lastUpdate = new Date();
    public final Set<Long> subscribers = new LinkedHashSet<>();
    public final Set<Long> silencedBy = new LinkedHashSet<>();
    public final Set<Long> blockedBy = new LinkedHashSet<>();
    public final Set<Long> likedBy = new LinkedHashSet<>();
    public final List<Service> services = new ArrayList<>();
    /** Places the owner tied to the channel (ids of places). */
    public final Set<Long> places = new LinkedHashSet<>();

    /** A service of a channel; type 0 NORMAL, 1 LINK, 2 TICKET, 3 SAC (support chat). */
    public static final class Service {
        public final long id;
        public final long channelId;
        public String name;
        public String description;
        public int type;
        public String link;
        /** For type 3: 0 a group with the user and the owner, 1 a one-to-one chat with the owner. */
        public int sacType;
        /** As the app sent them: [{id, name}] and [{servicestemplateparameter:[...]}], ids given where 0. */
        public JsonArray parameters = new JsonArray();
        public JsonArray templates = new JsonArray();

        public Service(long id, long channelId) {
            this.id = id;
            this.channelId = channelId;
        }
    }

    public Channel(long id, long ownerId, String name) {
        this.id = id;
        this.ownerId = ownerId;
        this.name = name;
    }
}
