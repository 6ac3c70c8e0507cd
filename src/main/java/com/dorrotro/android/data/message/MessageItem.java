/*
 * Holds one chat message with its delivery flags and optional extras: an attachment's file fields,
 * a place's fields or a phone book contact. The chat is null for items read only to build lists or
 * search results. MessageManager fills the package-private setters (id, stamp, attachment,
 * location, contact) after construction, so the constructor covers only text and flags. getHeader,
 * getViewTime and compareTo all go through getDisplayTime, so a delayed message is dated and
 * ordered by its delay rather than by its arrival.
 */
package com.dorrotro.android.data.message;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.dorrotro.android.data.ContactFromPhonebook;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One message of a chat, as shown and as stored in MessageTable; it may carry a file, a location
 * or a phone book contact.
 */
public class MessageItem implements Comparable<MessageItem> {

    /**
     * Null for items that MessageManager builds from a database cursor just to read their fields.
     */
    private final AbstractChat chat;

    /**
     * Row id in MessageTable; null until stored.
     */
    private Long id;

    private String tag;
    private final String resource;
    private final String text;
    private final ChatAction action;
    /**
     * Replaced by setSentTimeStamp; it still only shows when delayTimestamp is null.
     */
    protected Date timestamp;
    /**
     * When non-null, it wins over timestamp for display and for ordering.
     */
    protected Date delayTimestamp;
    private final boolean incoming;
    /**
     * read, sent, error and delivered only ever go from false to true through the mark methods;
     * nothing here resets them.
     */
    private boolean read;
    private boolean sent;
    private boolean error;
    private boolean delivered;
    private final boolean unencrypted;
    private final boolean offline;
    private final String uid;
    private String packetID;
    /**
     * Archive stamp (XEP-0313 time) of a message that came from the server's archive, else the time
     * it was written here or its delay: the archive's pages before and after it start there.
     */
    private String stamp = "";
    private boolean carbonSent;

    /**
     * Doubles as the attachment flag: hasAttachment tests only this field, so an attachment set
     * with a null mimeType does not count.
     */
    private String mimeType;
    private String fileName;
    private long fileSize;
    private String localUri;
    private String previewUri;
    private String remoteUri;

    /**
     * Both coordinates must be non-null for hasLocation; place name, address and the rest alone do
     * not make a location.
     */
    private String latitude;
    private String longitude;
    private String placeName;
    private String placeId;
    private String adress;
    private String city;
    private String state;
    private String country;
    private String zipcode;

    private ContactFromPhonebook contact;

    /**
     * Playback state kept for the chat list: 0 downloading, 1 downloaded, 2 playing, 3 paused, 4
     * download started.
     */
    public int audioStatus;
    /**
     * Public and never touched in this class; only the chat list's player code reads and writes
     * these fields.
     */
    public int audioProgress;
    public int audioSeekMax;

    /**
     * id stays null and stamp stays "" until the manager sets them, so a new item sorts as not yet
     * stored.
     */
    public MessageItem(AbstractChat chat, String tag, String resource, String text, ChatAction action,
                       Date timestamp, Date delayTimestamp, boolean incoming, boolean read, boolean sent,
                       boolean error, boolean delivered, boolean unencrypted, boolean offline, String uid,
                       String packetID) {
        this.chat = chat;
        this.tag = tag;
        this.resource = resource;
        this.text = text;
        this.action = action;
        this.timestamp = timestamp;
        this.delayTimestamp = delayTimestamp;
        this.incoming = incoming;
        this.read = read;
        this.sent = sent;
        this.error = error;
        this.delivered = delivered;
        this.unencrypted = unencrypted;
        this.offline = offline;
        this.uid = uid;
        this.packetID = packetID;
    }

    public AbstractChat getChat() {
        return chat;
    }

    public Long getId() {
        return id;
    }

    /**
     * Setting null is how MessageManager.getMessageIds makes an item forget a row that is being
     * removed; from then on compareTo treats the item as unstored.
     */
    void setId(Long id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getResource() {
        return resource;
    }

    public String getText() {
        return text;
    }

    public Spannable getSpannable() {
        // A new builder on every call, so spans added by one caller are not seen by another; a
        // null text gives an empty one.
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    public ChatAction getAction() {
        return action;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Date getDelayTimestamp() {
        return delayTimestamp;
    }

    /**
     * The time the message was written: its delay if it has one.
     */
    Date getDisplayTime() {
        // For example, a message written offline at 10:00 and received at 10:05 carries a 10:00
        // delay, so it shows and sorts at 10:00.
        return delayTimestamp != null ? delayTimestamp : timestamp;
    }

    /**
     * The message's date as the chat's day headers show it.
     */
    public String getHeader() {
        // Uses the device locale at each call, so two messages of the same day give the same
        // string whatever their times.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(getDisplayTime());
    }

    /**
     * The message's time of day.
     */
    public String getViewTime() {
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(getDisplayTime());
    }

    public void setSentTimeStamp(Date timestamp) {
        // Only the arrival time changes: a message with a delay keeps showing and sorting by that
        // delay.
        this.timestamp = timestamp;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean isRead() {
        return read;
    }

    void markAsRead() {
        read = true;
    }

    public boolean isSent() {
        return sent;
    }

    public void markAsSent() {
        sent = true;
    }

    /**
     * Outgoing and neither sent nor failed.
     */
    public boolean isWaiting() {
        // Incoming messages are never waiting; an outgoing one stops waiting on either markAsSent
        // or markAsError.
        return !incoming && !sent && !error;
    }

    public boolean isError() {
        return error;
    }

    public void markAsError() {
        error = true;
    }

    public boolean isDelivered() {
        return delivered;
    }

    void markAsDelivered() {
        delivered = true;
    }

    public boolean isUnencrypted() {
        return unencrypted;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isCarbonSent() {
        return carbonSent;
    }

    public String getUid() {
        return uid;
    }

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getStamp() {
        return stamp;
    }

    void setStamp(String stamp) {
        // Null becomes "", so getStamp never returns null and callers can pass it on to
        // LastMessageItem unchecked.
        this.stamp = stamp == null ? "" : stamp;
    }

    public boolean hasAttachment() {
        return mimeType != null;
    }

    void setAttachment(String mimeType, String fileName, long fileSize, String localUri, String previewUri,
                       String remoteUri) {
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.localUri = localUri;
        this.previewUri = previewUri;
        this.remoteUri = remoteUri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getLocalUri() {
        return localUri;
    }

    void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public String getPreviewUri() {
        return previewUri;
    }

    void setPreviewUri(String previewUri) {
        this.previewUri = previewUri;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    void setRemoteUri(String remoteUri, String fileName) {
        this.remoteUri = remoteUri;
        // A null name keeps the one taken from the local path, e.g. "b.jpg" from "/x/b.jpg".
        if (fileName != null)
            this.fileName = fileName;
    }

    public boolean hasLocation() {
        return latitude != null && longitude != null;
    }

    void setLocation(String latitude, String longitude, String placeName, String placeId, String adress,
                     String city, String state, String country, String zipcode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.placeName = placeName;
        this.placeId = placeId;
        this.adress = adress;
        this.city = city;
        this.state = state;
        this.country = country;
        this.zipcode = zipcode;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getAdress() {
        return adress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public boolean hasContact() {
        return contact != null;
    }

    public ContactFromPhonebook getContact() {
        return contact;
    }

    void setContact(ContactFromPhonebook contact) {
        this.contact = contact;
    }

    /**
     * Older messages first; those of the same time (the server's stamps have whole seconds) in the
     * order they were stored, and one not stored yet after them.
     */
    @Override
    public int compareTo(MessageItem another) {
        // Ties matter because several messages can share one second.
        int result = getDisplayTime().compareTo(another.getDisplayTime());
        // Both unstored with equal times give 0, so their relative order is left to the caller's
        // sort.
        if (result != 0 || (id == null && another.id == null))
            return result;
        // With equal times, ids 5 and 7 give -1 (stored order); null against 7 gives 1, so the
        // unstored one goes last.
        return id == null ? 1 : another.id == null ? -1 : id.compareTo(another.id);
    }
}
