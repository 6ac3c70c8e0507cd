/*
 * Describes one channel in two forms at once: the object Gson builds from JSON and turns back into
 * JSON, and the row ORMLite keeps in the "Channel" table. Each @DatabaseField is a column,
 * services is carried only in the JSON, and liking is kept only in memory. The ISearchableItem
 * methods at the end let a channel appear in the search list, with its avatar URL built from its
 * id. Apart from those methods it is a plain bean with no checks on its values.
 */
package br.com.lanbevio.mypush.channel.model;

import android.content.Context;
import android.net.Uri;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.adapter.ChannelContentInflater;
import br.com.lanbevio.mypush.search.model.ISearchableItem;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

/**
 * A channel as the server sends it (Gson) and as it is kept in the "Channel" table. The user-side
 * flags (favorite, pinned, recent, counters) are kept locally; ChannelDbHelper queries the
 * columns named here.
 */
@DatabaseTable(tableName = ChannelEntity.TABLE_NAME)
public class ChannelEntity implements ISearchableItem {

    public static final String TABLE_NAME = "Channel";
    /**
     * The value getOrder returns for every channel.
     */
    public static final int SEARCH_ORDER = 0;

    /**
     * Local key that ORMLite assigns on insert. The avatar URL and getExtra use id, the channel's
     * own id, not this key.
     */
    @DatabaseField(generatedId = true)
    private long dbId;

    @DatabaseField(columnName = "id")
    private long id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(columnName = "type")
    private int type;

    @DatabaseField(columnName = "status")
    private int status;

    @DatabaseField(columnName = "ownerId")
    private long ownerId;

    /** Rows stored from the server are flagged; getAllChannels lists the flagged ones. */
    @DatabaseField(columnName = "flag")
    private int flag = 1;

    /**
     * A foreign field: ORMLite stores only the category's id in "categoryid" and, without
     * auto-refresh, gives back a category object holding just that id.
     */
    @DatabaseField(columnName = "categoryid", foreign = true)
    private ChannelCategoryEntity category;

    /**
     * Its own column, so the category's name can be read from a loaded channel even though the
     * foreign category above comes back with only its id.
     */
    @DatabaseField(columnName = "categoryName")
    private String categoryName;

    @DatabaseField(columnName = "phone")
    private String phone;

    @DatabaseField(columnName = "site")
    private String site;

    @DatabaseField(columnName = "creationDate")
    private Date creationDate;

    @DatabaseField(columnName = "lastUpdate")
    private Date lastUpdate;

    /**
     * likeCount and subscribersCount are stored as they are set; nothing here keeps them in step
     * with liked or subscribe.
     */
    @DatabaseField(columnName = "likeCount")
    private long likeCount;

    @DatabaseField(columnName = "subscribersCount")
    private long subscribersCount;

    @DatabaseField(columnName = "liked")
    private boolean liked;

    @DatabaseField(columnName = "subscribe")
    private boolean subscribe;

    @DatabaseField(columnName = "favorite")
    private boolean favorite;

    @DatabaseField(columnName = "highlight")
    private boolean highlight;

    @DatabaseField(columnName = "recent")
    private boolean recent;

    @DatabaseField(columnName = "block")
    private boolean block;

    @DatabaseField(columnName = "silenced")
    private boolean silenced;

    @DatabaseField(columnName = "pinned")
    private boolean pinned;

    /** Unread pushes; ChannelDbHelper.getUnreadPushes sums this column. */
    @DatabaseField(columnName = "count")
    private int count;

    @DatabaseField(columnName = "receivedDate")
    private Date receivedDate;

    /**
     * Starts as an empty string rather than null. Because the class has a no-arg constructor, Gson
     * keeps this default when the JSON lacks the field, and the same holds for flag starting at 1.
     */
    @DatabaseField(columnName = "lastNotificationReceived")
    private String lastNotificationReceived = "";

    /**
     * Not a column: it is filled only when a channel comes from JSON, and it is null on a channel
     * read from the table.
     */
    private List<ChannelServiceEntity> services;

    /** True while a like/unlike request is pending; never stored. */
    private transient boolean liking;

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public ChannelCategoryEntity getCategory() {
        return category;
    }

    public void setCategory(ChannelCategoryEntity category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getSubscribersCount() {
        return subscribersCount;
    }

    public void setSubscribersCount(long subscribersCount) {
        this.subscribersCount = subscribersCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Because liking is transient, Gson also leaves it out, so the JSON of a channel never carries
     * a pending like. This includes the JSON that SelectChannelsListActivity returns.
     */
    public boolean isLiking() {
        return liking;
    }

    public void setLiking(boolean liking) {
        this.liking = liking;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isRecent() {
        return recent;
    }

    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isSilenced() {
        return silenced;
    }

    /**
     * Writes the "silenced" column, although the setter is named setSilence.
     */
    public void setSilence(boolean silenced) {
        this.silenced = silenced;
    }

    /**
     * The "pinned" column is read and written through isPinChannel and setPinChannel, so search
     * callers for these names, not for pinned.
     */
    public boolean isPinChannel() {
        return pinned;
    }

    public void setPinChannel(boolean pinned) {
        this.pinned = pinned;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Date getLastReceivedDate() {
        return receivedDate;
    }

    public void setLastReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    public String getLastNotificationReceived() {
        return lastNotificationReceived;
    }

    public void setLastNotificationReceived(String lastNotificationReceived) {
        this.lastNotificationReceived = lastNotificationReceived;
    }

    public List<ChannelServiceEntity> getServices() {
        return services;
    }

    public void setServices(List<ChannelServiceEntity> services) {
        this.services = services;
    }

    @Override
    public boolean hasRemoteAvatar() {
        // Every channel claims a remote avatar, the one getAvatarUri builds.
        return true;
    }

    @Override
    public Uri getAvatarUri(Context context) {
        // Built from id, not dbId; a channel whose id was never set asks for the avatar of id 0.
        return Uri.parse(ChannelContentInflater.getChannelAvatarUrl(context, id));
    }

    @Override
    public int getLocalAvatar(Context context) {
        // The same default icon for every channel, whatever its type.
        return R.drawable.v2_empty_icon_default;
    }

    /** The search list hands the channel id on as the item's extra. */
    @Override
    public String getExtra() {
        return String.valueOf(id);
    }

    @Override
    public boolean changePlaceHolder() {
        return false;
    }

    @Override
    public boolean canShow(Context context) {
        // No channel is ever hidden from the search list by this check.
        return true;
    }

    @Override
    public int getOrder() {
        return SEARCH_ORDER;
    }
}
