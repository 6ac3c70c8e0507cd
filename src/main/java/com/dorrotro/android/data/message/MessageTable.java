/*
 * Stores chat messages as rows of one SQLite table, which registers itself with DatabaseManager
 * when the class is first used. add turns a MessageItem into a row and gives the item the new row
 * id. list, listLast and search return cursors that createMessageItem turns back into items; the
 * caller owns and must close those cursors. The count and packet queries close their own cursors.
 * Row ids drive the flag updates and deletes. Booleans are kept as 1/0 integers, dates as epoch
 * milliseconds and the action by its enum name, and createMessageItem reverses each of these.
 */
package com.dorrotro.android.data.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrotro.android.data.ContactFromPhonebook;
import com.dorrotro.android.data.DatabaseManager;
import com.dorrotro.android.data.entity.AbstractEntityTable;

import java.util.Collection;
import java.util.Date;

/**
 * The stored messages of every chat.
 */
public class MessageTable extends AbstractEntityTable {

    /**
     * Column names of the table; _ID, ACCOUNT and USER come from AbstractEntityTable.Fields. A new
     * column must be added here, in PROJECTION, in create, in add and in createMessageItem to
     * survive a round trip.
     */
    static final class Fields implements AbstractEntityTable.Fields {
        static final String RESOURCE = "resource";
        static final String TEXT = "text";
        static final String ACTION = "action";
        static final String TIMESTAMP = "timestamp";
        static final String DELAY_TIMESTAMP = "delay_timestamp";
        static final String INCOMING = "incoming";
        static final String READ = "read";
        static final String SENT = "sent";
        static final String ERROR = "error";
        static final String DELIVERED = "delivered";
        static final String PACKET_ID = "packet_id";
        static final String STAMP = "stamp";
        static final String MIME_TYPE = "mime_type";
        static final String FILE_NAME = "file_name";
        static final String FILE_SIZE = "file_size";
        static final String LOCAL_URI = "local_uri";
        static final String PREVIEW_URI = "preview_uri";
        static final String REMOTE_URI = "remote_uri";
        static final String LATITUDE = "latitude";
        static final String LONGITUDE = "longitude";
        static final String PLACE_NAME = "place_name";
        static final String PLACE_ID = "place_id";
        static final String ADRESS = "adress";
        static final String CITY = "city";
        static final String STATE = "state";
        static final String COUNTRY = "country";
        static final String ZIPCODE = "zipcode";
        static final String CONTACT_NAME = "contact_name";
        static final String CONTACT_PHONES = "contact_phones";
        static final String CONTACT_EMAILS = "contact_emails";
        static final String CONTACT_BIRTHDAY = "contact_birthday";
    }

    private static final String NAME = "messages";

    /**
     * Columns that list and search read. createMessageItem looks each column up by name, so the
     * order here does not have to match create.
     */
    private static final String[] PROJECTION = {Fields._ID, Fields.ACCOUNT, Fields.USER, Fields.RESOURCE,
            Fields.TEXT, Fields.ACTION, Fields.TIMESTAMP, Fields.DELAY_TIMESTAMP, Fields.INCOMING, Fields.READ,
            Fields.SENT, Fields.ERROR, Fields.DELIVERED, Fields.PACKET_ID, Fields.STAMP, Fields.MIME_TYPE,
            Fields.FILE_NAME, Fields.FILE_SIZE, Fields.LOCAL_URI, Fields.PREVIEW_URI, Fields.REMOTE_URI,
            Fields.LATITUDE, Fields.LONGITUDE, Fields.PLACE_NAME, Fields.PLACE_ID, Fields.ADRESS, Fields.CITY,
            Fields.STATE, Fields.COUNTRY, Fields.ZIPCODE, Fields.CONTACT_NAME, Fields.CONTACT_PHONES,
            Fields.CONTACT_EMAILS, Fields.CONTACT_BIRTHDAY};

    /**
     * Declared before the static block, and static initializers run in textual order, so addTable
     * receives the built instance and not null.
     */
    private static final MessageTable instance = new MessageTable();

    static {
        DatabaseManager.getInstance().addTable(instance);
    }

    public static MessageTable getInstance() {
        return instance;
    }

    private MessageTable() {
    }

    @Override
    public void create(SQLiteDatabase db) {
        // Flags and times are INTEGER columns holding 1/0 and milliseconds. Latitude and longitude
        // are TEXT, as the item supplies them.
        DatabaseManager.execSQL(db, "CREATE TABLE " + NAME + " ("
                + Fields._ID + " INTEGER PRIMARY KEY,"
                + Fields.ACCOUNT + " TEXT," + Fields.USER + " TEXT," + Fields.RESOURCE + " TEXT,"
                + Fields.TEXT + " TEXT," + Fields.ACTION + " TEXT,"
                + Fields.TIMESTAMP + " INTEGER," + Fields.DELAY_TIMESTAMP + " INTEGER,"
                + Fields.INCOMING + " INTEGER," + Fields.READ + " INTEGER," + Fields.SENT + " INTEGER,"
                + Fields.ERROR + " INTEGER," + Fields.DELIVERED + " INTEGER,"
                + Fields.PACKET_ID + " TEXT," + Fields.STAMP + " TEXT,"
                + Fields.MIME_TYPE + " TEXT," + Fields.FILE_NAME + " TEXT," + Fields.FILE_SIZE + " INTEGER,"
                + Fields.LOCAL_URI + " TEXT," + Fields.PREVIEW_URI + " TEXT," + Fields.REMOTE_URI + " TEXT,"
                + Fields.LATITUDE + " TEXT," + Fields.LONGITUDE + " TEXT," + Fields.PLACE_NAME + " TEXT,"
                + Fields.PLACE_ID + " TEXT," + Fields.ADRESS + " TEXT," + Fields.CITY + " TEXT," + Fields.STATE + " TEXT,"
                + Fields.COUNTRY + " TEXT," + Fields.ZIPCODE + " TEXT," + Fields.CONTACT_NAME + " TEXT,"
                + Fields.CONTACT_PHONES + " TEXT," + Fields.CONTACT_EMAILS + " TEXT," + Fields.CONTACT_BIRTHDAY + " TEXT);");
        // The index covers account, user, timestamp, which matches the chat filter and ordering of
        // list and the counts.
        DatabaseManager.execSQL(db, "CREATE INDEX " + NAME + "_list ON " + NAME + " ("
                + Fields.ACCOUNT + ", " + Fields.USER + ", " + Fields.TIMESTAMP + ");");
    }

    @Override
    protected String getTableName() {
        return NAME;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    /**
     * Fetched from DatabaseManager on every call rather than kept in a field.
     */
    private SQLiteDatabase db() {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    /**
     * Stores the message and gives it its row id.
     */
    void add(MessageItem item) {
        ContentValues values = new ContentValues();
        values.put(Fields.ACCOUNT, item.getChat().getAccount());
        values.put(Fields.USER, item.getChat().getUser());
        values.put(Fields.RESOURCE, item.getResource());
        values.put(Fields.TEXT, item.getText());
        // Stored by enum name so that createMessageItem can map it back with ChatAction.valueOf; a
        // missing action stays SQL NULL.
        values.put(Fields.ACTION, item.getAction() == null ? null : item.getAction().name());
        // The item must carry a timestamp; a null one throws NullPointerException here before
        // anything is inserted.
        values.put(Fields.TIMESTAMP, item.getTimestamp().getTime());
        // A missing delay is stored as NULL, which createMessageItem tests with isNull to give
        // back null rather than a date.
        values.put(Fields.DELAY_TIMESTAMP, item.getDelayTimestamp() == null ? null : item.getDelayTimestamp().getTime());
        // Each flag becomes 1 or 0; getBoolean reads any nonzero value back as true.
        values.put(Fields.INCOMING, item.isIncoming() ? 1 : 0);
        values.put(Fields.READ, item.isRead() ? 1 : 0);
        values.put(Fields.SENT, item.isSent() ? 1 : 0);
        values.put(Fields.ERROR, item.isError() ? 1 : 0);
        values.put(Fields.DELIVERED, item.isDelivered() ? 1 : 0);
        values.put(Fields.PACKET_ID, item.getPacketID());
        values.put(Fields.STAMP, item.getStamp());
        values.put(Fields.MIME_TYPE, item.getMimeType());
        values.put(Fields.FILE_NAME, item.getFileName());
        values.put(Fields.FILE_SIZE, item.getFileSize());
        values.put(Fields.LOCAL_URI, item.getLocalUri());
        values.put(Fields.PREVIEW_URI, item.getPreviewUri());
        values.put(Fields.REMOTE_URI, item.getRemoteUri());
        values.put(Fields.LATITUDE, item.getLatitude());
        values.put(Fields.LONGITUDE, item.getLongitude());
        values.put(Fields.PLACE_NAME, item.getPlaceName());
        values.put(Fields.PLACE_ID, item.getPlaceId());
        values.put(Fields.ADRESS, item.getAdress());
        values.put(Fields.CITY, item.getCity());
        values.put(Fields.STATE, item.getState());
        values.put(Fields.COUNTRY, item.getCountry());
        values.put(Fields.ZIPCODE, item.getZipcode());
        // Without a contact the four contact columns stay NULL. createMessageItem treats a NULL
        // contact name as no contact.
        if (item.hasContact()) {
            values.put(Fields.CONTACT_NAME, item.getContact().name);
            values.put(Fields.CONTACT_PHONES, item.getContact().phoneList);
            values.put(Fields.CONTACT_EMAILS, item.getContact().emailList);
            values.put(Fields.CONTACT_BIRTHDAY, item.getContact().birthday);
        }
        // insert returns the new row id, or -1 if the row could not be written, and that value
        // becomes the item's id.
        item.setId(db().insert(NAME, null, values));
    }

    /**
     * Rows of a chat, newest first, skipping offset rows; limit &lt;= 0 means all.
     */
    Cursor list(String account, String user, int offset, int limit) {
        // SQLite reads the limit string "offset, count"; for example, offset 20 and limit 10 give
        // "20, 10", the 21st to 30th newest rows. Sorting on _ID after timestamp keeps rows with
        // equal times in a fixed order across pages. When limit is 0 or less, the offset is
        // ignored as well.
        return db().query(NAME, PROJECTION, Fields.ACCOUNT + " = ? AND " + Fields.USER + " = ?",
                new String[]{account, user}, null, null, Fields.TIMESTAMP + " DESC, " + Fields._ID + " DESC",
                limit > 0 ? offset + ", " + limit : null);
    }

    /**
     * The newest row of each chat of the account.
     */
    Cursor listLast(String account) {
        // The subquery keeps the highest _ID per user, which is the last inserted row of each chat
        // and not always the one with the latest timestamp. The outer query then orders those rows
        // newest first. SELECT * returns every column, so createMessageItem can read the rows.
        return db().rawQuery("SELECT * FROM " + NAME + " WHERE " + Fields._ID + " IN (SELECT MAX(" + Fields._ID
                + ") FROM " + NAME + " WHERE " + Fields.ACCOUNT + " = ? GROUP BY " + Fields.USER + ") ORDER BY "
                + Fields.TIMESTAMP + " DESC", new String[]{account});
    }

    /**
     * Rows whose text contains the given text.
     */
    Cursor search(String text) {
        // Searches every account and chat. The text is placed between % signs inside a bound
        // argument, so any % or _ it contains still acts as a LIKE wildcard.
        return db().query(NAME, PROJECTION, Fields.TEXT + " LIKE ?", new String[]{"%" + text + "%"},
                null, null, Fields.TIMESTAMP + " DESC");
    }

    public int countMessages(String account, String user) {
        // COUNT(*) always yields exactly one row, so moveToFirst cannot fail. The finally block
        // closes the cursor even if reading throws.
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + NAME + " WHERE " + Fields.ACCOUNT + " = ? AND "
                + Fields.USER + " = ?", new String[]{account, user});
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    int countUnread(String account, String user) {
        // Only incoming rows with READ = 0 count; outgoing rows are never unread.
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + NAME + " WHERE " + Fields.ACCOUNT + " = ? AND "
                + Fields.USER + " = ? AND " + Fields.INCOMING + " = 1 AND " + Fields.READ + " = 0",
                new String[]{account, user});
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    boolean hasPacket(String account, String user, String packetId) {
        // A match means this packet id is already stored for the chat. Only _ID is fetched,
        // because the row count is all that is needed.
        Cursor cursor = db().query(NAME, new String[]{Fields._ID}, Fields.ACCOUNT + " = ? AND " + Fields.USER
                + " = ? AND " + Fields.PACKET_ID + " = ?", new String[]{account, user, packetId}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs one UPDATE per id and sets the flag to 1, never back to 0. An empty collection does
     * nothing, and an id with no row changes nothing.
     */
    private void setFlag(String field, Collection<Long> ids) {
        ContentValues values = new ContentValues();
        values.put(field, 1);
        for (Long id : ids)
            db().update(NAME, values, Fields._ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void markAsSent(Collection<Long> ids) {
        setFlag(Fields.SENT, ids);
    }

    void markAsRead(Collection<Long> ids) {
        setFlag(Fields.READ, ids);
    }

    /**
     * Outgoing rows of the chat get READ = 1 too; countUnread ignores them either way.
     */
    void markAllAsRead(String account, String user) {
        ContentValues values = new ContentValues();
        values.put(Fields.READ, 1);
        db().update(NAME, values, Fields.ACCOUNT + " = ? AND " + Fields.USER + " = ?", new String[]{account, user});
    }

    void markAsDelivered(Collection<Long> ids) {
        setFlag(Fields.DELIVERED, ids);
    }

    public void markAsError(Long id) {
        // Wraps the single id so that it goes through the same per-row update as the other flags.
        setFlag(Fields.ERROR, java.util.Collections.singletonList(id));
    }

    /**
     * Rewrites only the three URIs and the file name; MIME_TYPE and FILE_SIZE keep the values add
     * stored. An item without an id gives the string "null", which matches no row.
     */
    void updateAttachment(MessageItem item) {
        ContentValues values = new ContentValues();
        values.put(Fields.LOCAL_URI, item.getLocalUri());
        values.put(Fields.PREVIEW_URI, item.getPreviewUri());
        values.put(Fields.REMOTE_URI, item.getRemoteUri());
        values.put(Fields.FILE_NAME, item.getFileName());
        db().update(NAME, values, Fields._ID + " = ?", new String[]{String.valueOf(item.getId())});
    }

    public void removeMessages(Collection<Long> ids) {
        // One DELETE per id; ids that have no row are skipped by SQLite without error.
        for (Long id : ids)
            db().delete(NAME, Fields._ID + " = ?", new String[]{String.valueOf(id)});
    }

    void removeMessages(String account, String user) {
        // Deletes every row of the chat, read or not.
        db().delete(NAME, Fields.ACCOUNT + " = ? AND " + Fields.USER + " = ?", new String[]{account, user});
    }

    /**
     * Deletes every stored message.
     */
    public void deleteTable() {
        clear();
    }

    /**
     * The message of the current row, for the given chat.
     */
    static MessageItem createMessageItem(Cursor cursor, AbstractChat chat) {
        // Each column is looked up by name, so any cursor that carries all the columns works, such
        // as those from list, listLast and search.
        String action = cursor.getString(cursor.getColumnIndex(Fields.ACTION));
        // getLong on a NULL column cannot be told apart from 0, so the delay is checked with
        // isNull first.
        int delayIndex = cursor.getColumnIndex(Fields.DELAY_TIMESTAMP);
        MessageItem item = new MessageItem(chat, null,
                cursor.getString(cursor.getColumnIndex(Fields.RESOURCE)),
                cursor.getString(cursor.getColumnIndex(Fields.TEXT)),
                action == null ? null : ChatAction.valueOf(action),
                new Date(cursor.getLong(cursor.getColumnIndex(Fields.TIMESTAMP))),
                cursor.isNull(delayIndex) ? null : new Date(cursor.getLong(delayIndex)),
                getBoolean(cursor, Fields.INCOMING), getBoolean(cursor, Fields.READ),
                getBoolean(cursor, Fields.SENT), getBoolean(cursor, Fields.ERROR),
                getBoolean(cursor, Fields.DELIVERED), false, false, null,
                cursor.getString(cursor.getColumnIndex(Fields.PACKET_ID)));
        // The row id and stamp are not constructor arguments, so they are set after the item is
        // built.
        item.setId(cursor.getLong(cursor.getColumnIndex(Fields._ID)));
        item.setStamp(cursor.getString(cursor.getColumnIndex(Fields.STAMP)));
        String mimeType = cursor.getString(cursor.getColumnIndex(Fields.MIME_TYPE));
        // An attachment is restored only when a MIME type was stored; otherwise its columns are
        // not read.
        if (mimeType != null)
            item.setAttachment(mimeType, cursor.getString(cursor.getColumnIndex(Fields.FILE_NAME)),
                    cursor.getLong(cursor.getColumnIndex(Fields.FILE_SIZE)),
                    cursor.getString(cursor.getColumnIndex(Fields.LOCAL_URI)),
                    cursor.getString(cursor.getColumnIndex(Fields.PREVIEW_URI)),
                    cursor.getString(cursor.getColumnIndex(Fields.REMOTE_URI)));
        // Location is always set, even when every location column is NULL.
        item.setLocation(getString(cursor, Fields.LATITUDE), getString(cursor, Fields.LONGITUDE),
                getString(cursor, Fields.PLACE_NAME), getString(cursor, Fields.PLACE_ID), getString(cursor, Fields.ADRESS),
                getString(cursor, Fields.CITY), getString(cursor, Fields.STATE), getString(cursor, Fields.COUNTRY),
                getString(cursor, Fields.ZIPCODE));
        // A contact is rebuilt only when its name is present.
        if (getString(cursor, Fields.CONTACT_NAME) != null)
            item.setContact(new ContactFromPhonebook(getString(cursor, Fields.CONTACT_NAME),
                    getString(cursor, Fields.CONTACT_PHONES), getString(cursor, Fields.CONTACT_EMAILS),
                    getString(cursor, Fields.CONTACT_BIRTHDAY)));
        return item;
    }

    private static String getString(Cursor cursor, String field) {
        return cursor.getString(cursor.getColumnIndex(field));
    }

    private static boolean getBoolean(Cursor cursor, String field) {
        // Any nonzero integer reads as true; a NULL column reads as 0, which gives false.
        return cursor.getInt(cursor.getColumnIndex(field)) != 0;
    }

    /**
     * Reads the chat's user from the current row, for example from a listLast row, to find which
     * chat it belongs to.
     */
    static String getUser(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.USER));
    }

    static String getAccount(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.ACCOUNT));
    }
}
