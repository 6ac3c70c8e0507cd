package br.com.lanbevio.mypush.execution.pushnotification.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Push Entity class.
 *
 */
@DatabaseTable(tableName = PushEntity.TABLE_NAME)
public class PushEntity {

    /**
     * PushDbHelper builds queries from these names, such as COLUMN_ROW_ID and COLUMN_CHANNEL_ID.
     * Changing a value renames the stored column, so rows already saved under the old name are no
     * longer matched.
     */
    public final static String TABLE_NAME = "Push";

    public final static String COLUMN_ROW_ID = "id";

    public final static String COLUMN_ALERT_TYPE = "alertType";
    public final static String COLUMN_NOT_NOTIFICATION = "notNotification";
    public final static String COLUMN_BODY = "body";
    public final static String COLUMN_LATITUDE = "latitude";
    public final static String COLUMN_LONGITUDE = "longitude";
    public final static String COLUMN_RADIUS = "radius";
    public final static String COLUMN_PUSH_TYPE = "pushType";
    public final static String COLUMN_PUSH_TARGET = "pushTarget";
    public final static String COLUMN_HEADER = "header";
    public final static String COLUMN_LINK = "link";
    public final static String COLUMN_FOOTER = "footer";
    public final static String COLUMN_PUSH_PUBLISHER_USER_ID = "publisherUserId";
    public final static String COLUMN_PUSH_PUBLISHER_USER_NAME = "publisherUserName";
    public final static String COLUMN_CHANNEL_ID = "channelId";
    public final static String COLUMN_LIKES = "likes";
    public final static String COLUMN_LIKED = "liked";
    public final static String COLUMN_COMMENTS = "comments";
    public final static String COLUMN_COMMENTED = "commented";
    public final static String COLUMN_CREATION_DATE = "createDate";

    /**
     * dbId is the generated primary key that ORMLite treats as the entity's identity. id is a
     * separate, ordinary column that PushDbHelper uses for lookups.
     */
    @DatabaseField(generatedId = true)
    private long dbId;

    @DatabaseField(columnName = COLUMN_ROW_ID)
    private long id;

    @DatabaseField(columnName = COLUMN_PUSH_PUBLISHER_USER_ID)
    private long publisherUserId;

    @DatabaseField(columnName = COLUMN_PUSH_PUBLISHER_USER_NAME)
    private String publisherUserName;

    @DatabaseField(columnName = COLUMN_ALERT_TYPE)
    private int alertType;

    /**
     * notNotification, latitude, longitude and radius are boxed types, so a stored NULL comes back
     * as null rather than false or 0.
     */
    @DatabaseField(columnName = COLUMN_NOT_NOTIFICATION)
    private Boolean notNotification;

    @DatabaseField(columnName = COLUMN_CHANNEL_ID)
    private long channelId;

    @DatabaseField(columnName = COLUMN_BODY)
    private String body;

    @DatabaseField(columnName = COLUMN_LATITUDE)
    private Double latitude;

    @DatabaseField(columnName = COLUMN_LONGITUDE)
    private Double longitude;

    @DatabaseField(columnName = COLUMN_RADIUS)
    private Double radius;

    @DatabaseField(columnName = COLUMN_LIKES)
    private int likes;

    @DatabaseField(columnName = COLUMN_COMMENTS)
    private int comments;

    @DatabaseField(columnName = COLUMN_LIKED)
    private boolean liked;

    @DatabaseField(columnName = COLUMN_COMMENTED)
    private boolean commented;

    @DatabaseField(columnName = COLUMN_PUSH_TARGET)
    private int pushTarget;

    @DatabaseField(columnName = COLUMN_PUSH_TYPE)
    private int pushType;

    @DatabaseField(columnName = COLUMN_HEADER)
    private String header;

    @DatabaseField(columnName = COLUMN_LINK)
    private String link;

    @DatabaseField(columnName = COLUMN_FOOTER)
    private String footer;

    @DatabaseField(columnName = COLUMN_CREATION_DATE)
    private Date createDate;

    private String hash;

    private String channelName;

    private long received;

    private boolean isLiking;

    /**
     * @return the publisherUserId
     */
    public long getPublisherUserId() {
        return publisherUserId;
    }

    /**
     * @param publisherUserId to set
     */
    public void setPublisherUserId(long publisherUserId) {
        this.publisherUserId = publisherUserId;
    }

    /**
     * @return the publisherUserName
     */
    public String getPublisherUserName() {
        return publisherUserName;
    }

    /**
     * @param publisherUserName to set
     */
    public void setPublisherUserName(String publisherUserName) {
        this.publisherUserName = publisherUserName;
    }

    /**
     * @return the alertType
     */
    public int getAlertType() {
        return alertType;
    }

    /**
     * @param alertType to set
     */
    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    /**
     * @return the notNotification
     */
    public Boolean getNotNotification() {
        return notNotification;
    }

    /**
     * @param notNotification to set
     */
    public void setNotNotification(Boolean notNotification) {
        this.notNotification = notNotification;
    }

    /**
     * @return the channelName
     */
    public String getChannelName() {
        return channelName;
    }

    /**
     * @param channelName to set
     */
    public void setChannelName(String channelName) {
        // This setter assigns channelName. It is the only method that sets that field.
        this.channelName = channelName;
    }

    /**
     * @return the date
     */
    public Date getDate() {
        // getDate/setDate and getCreateDate/setCreateDate read and write the same createDate
        // field.
        return createDate;
    }

    /**
     * @param date
     */
    public void setDate(Date date) {
        this.createDate = date;
    }

    /**
     * @return the body
     */
    public String getBody() {
        return body;
    }

    /**
     * @param body
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return the latitude
     */
    public Double getLatitude() {
        return this.latitude;
    }

    /**
     * @param latitude
     */
    public void setLatitute(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return the longitude
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return the radius
     */
    public double getRadius() {
        return radius != null ? radius : 0;
    }

    /**
     * @param radius
     */
    public void setRadius(Double radius) {
        this.radius = radius;
    }

    /**
     * @return the type
     */
    public int getType() {
        // getType/setType and getPushType/setPushType share the pushType field.
        return pushType;
    }

    /**
     * @param type
     */
    public void setType(int type) {
        this.pushType = type;
    }

    /**
     * @return the header
     */
    public String getHeader() {
        return header;
    }

    /**
     * @param header
     */
    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * @return the link
     */
    public String getLink() {

        if(link != null && !link.isEmpty() && !link.startsWith("http://") && !link.startsWith("https://")){
            return "http://" + link;
        }

        return link;
    }

    /**
     * @param link
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return the footer
     */
    public String getFooter() {
        return footer;
    }

    /**
     * @param footer
     */
    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the channelId
     */
    public long getChannelId() {
        return channelId;
    }

    /**
     * @param channelId
     */
    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    /**
     * @return the message type
     */
    public int getPushType() {
        return pushType;
    }

    /**
     * @param pushType to set
     */
    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    /**
     * @return the dbId
     */
    public Long getDbId() {
        // Boxes the primitive dbId, so this never returns null. An entity that has not been
        // inserted reports 0.
        return dbId;
    }

    /**
     * @return the createDate
     */
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * @param createDate to set
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * @return the pushTarget
     */
    public int getPushTarget() {
        return pushTarget;
    }

    /**
     * @param pushTarget to set
     */
    public void setPushTarget(int pushTarget) {
        this.pushTarget = pushTarget;
    }

    /**
     * @param dbId to set
     */
    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    /**
     * @return the likes
     */
    public int getLikes() {
        return likes;
    }

    /**
     * @param likes to set
     */
    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * @return the comments
     */
    public int getComments() {
        return comments;
    }

    /**
     * @param comments to set
     */
    public void setComments(int comments) {
        this.comments = comments;
    }

    /**
     * @return liked or not
     */
    public boolean isLiked() {
        return liked;
    }

    /**
     * @param liked to set
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * @return commented or not
     */
    public boolean isCommented() {
        return commented;
    }

    /**
     * @param commented to set
     */
    public void setCommented(boolean commented) {
        this.commented = commented;
    }

    /**
     * @return is Liking or not
     */
    public boolean isLiking() {
        return isLiking;
    }

    /**
     * @param isLiking to set
     */
    public void setLiking(boolean isLiking) {
        this.isLiking = isLiking;
    }

    /**
     * @return received timestamp
     */
    public long getReceived() {
        return received;
    }

    /**
     * @param received to set
     */
    public void setReceived(long received) {
        this.received = received;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
