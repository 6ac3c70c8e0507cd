/*
 * Carries one feed item between the server's JSON and the local table through ORMLite. Each
 * annotated field becomes a column. The push object is not split into columns: PushEntityPersister
 * turns it into JSON text on write and back into a PushEntity on read. fake and downloaded exist
 * only on the object in memory.
 */
package br.com.lanbevio.mypush.execution.pushnotification.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One push delivered to the user in a channel's feed, as the server lists it (Gson) and as it
 * is kept in the "RecentFeed" table, whose columns RecentFeedDbHelper queries.
 */
@DatabaseTable(tableName = "RecentFeed")
public class RecentFeedEntity {

    /**
     * dbId is the local key that ORMLite generates on insert, so it only has meaning on this
     * device. id is the item's id from the server, and it is stored as an ordinary column beside
     * dbId.
     */
    @DatabaseField(generatedId = true)
    private long dbId;

    @DatabaseField(columnName = "id")
    private long id;

    @DatabaseField(columnName = "channelId")
    private long channelId;

    @DatabaseField(columnName = "userId")
    private long userId;

    @DatabaseField(columnName = "pushId")
    private long pushId;

    /**
     * The whole push is stored in this one column as JSON text. A null push is written as SQL null
     * and read back as null.
     */
    @DatabaseField(columnName = "push", persisterClass = PushEntityPersister.class)
    private PushEntity push;

    @DatabaseField(columnName = "feedType")
    private int feedType;

    @DatabaseField(columnName = "status")
    private int status;

    @DatabaseField(columnName = "createDate")
    private Date createDate;

    @DatabaseField(columnName = "deliveredDate")
    private Date deliveredDate;

    @DatabaseField(columnName = "deliveredTicks")
    private long deliveredTicks;

    /**
     * Latitude, longitude and address are stored as the text received. They are not parsed or
     * checked here.
     */
    @DatabaseField(columnName = "latitude")
    private String latitude;

    @DatabaseField(columnName = "longitude")
    private String longitude;

    @DatabaseField(columnName = "address")
    private String address;

    private boolean fake;

    private boolean downloaded;

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getPushId() {
        return pushId;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    public PushEntity getPush() {
        return push;
    }

    public void setPush(PushEntity push) {
        this.push = push;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getDeliveredDate() {
        return deliveredDate;
    }

    public void setDeliveredDate(Date deliveredDate) {
        this.deliveredDate = deliveredDate;
    }

    public long getDeliveredTicks() {
        return deliveredTicks;
    }

    public void setDeliveredTicks(long deliveredTicks) {
        this.deliveredTicks = deliveredTicks;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isFake() {
        return fake;
    }

    public void setFake(boolean fake) {
        this.fake = fake;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

}
