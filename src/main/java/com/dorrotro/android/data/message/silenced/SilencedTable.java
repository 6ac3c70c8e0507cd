/*
 * Stores silenced users and groups in a SQLite table of three columns: an auto-assigned id, the
 * user or group id, and an integer type. One instance is built at class load and registered with
 * DatabaseManager, which calls create or migrate on it. Inserts go through one compiled INSERT OR
 * REPLACE statement that is built on first use and shared by write and writeList under writeLock.
 * Removals, lookups and full reads run their own queries on the writable database.
 */
package com.dorrotro.android.data.message.silenced;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.dorrotro.android.data.DatabaseManager;
import com.dorrotro.android.data.entity.AbstractEntityTable;

import java.util.ArrayList;

/**
 * Table for storing silenced users and groups.
 *
 */
public class SilencedTable extends AbstractEntityTable {
    private static final String NAME = "silenced";

    private static String TAG = "SilencedTable";

    /**
     * Same three columns in table order; returned by getProjection.
     */
    private final static String[] PROJECTION = { Fields.SILENCED_ID, Fields.USER_OR_GROUPID_SILENCED_ID,
            Fields.SILENCED_TYPE };

    /**
     * Singleton table instance.
     */
    private final static SilencedTable instance = new SilencedTable(
            DatabaseManager.getInstance());

    static {
        // Runs after instance is set, because static initializers run in textual order; placing
        // this block above the field would register null.
        DatabaseManager.getInstance().addTable(instance);
    }

    /**
     * Object locked for transaction.
     */
    private final Object writeLock;

    /**
     * Database manager.
     */
    private final DatabaseManager databaseManager;

    /**
     * SQL statement to write data.
     */
    private SQLiteStatement writeStatement;

    public synchronized static SilencedTable getInstance() {
        return instance;
    }

    private SilencedTable(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
        writeStatement = null;
        writeLock = new Object();
    }

    @Override
    public void create(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column aliases the SQLite rowid, so inserts that omit silencedId
        // get a fresh id.
        String sql = "CREATE TABLE " + NAME
                + " ("
                + Fields.SILENCED_ID + " INTEGER PRIMARY KEY,"
                + Fields.USER_OR_GROUPID_SILENCED_ID + " TEXT,"
                + Fields.SILENCED_TYPE + " INTEGER"
                + ");";
        DatabaseManager.execSQL(db, sql);
    }

    @Override
    public void migrate(SQLiteDatabase db, int toVersion) {
        super.migrate(db, toVersion);
        switch (toVersion) {
            // Databases upgraded to version 75 get the table here with the same schema as create,
            // so the two statements must stay identical; other versions change nothing in this
            // class.
            case 75:
                String sql = "CREATE TABLE " + NAME
                        + " ("
                        + Fields.SILENCED_ID + " INTEGER PRIMARY KEY,"
                        + Fields.USER_OR_GROUPID_SILENCED_ID + " TEXT,"
                        + Fields.SILENCED_TYPE + " INTEGER"
                        + ");";
                DatabaseManager.execSQL(db, sql);
                break;
        }
    }

    public void write(Context context, String userOrGroupIdSilenced, Integer type) {
        synchronized (writeLock) {
            try {
                // The statement is compiled once and reused by later write and writeList calls. If
                // the writable database is not open, it is compiled against a separate private
                // database named "silenced" and stays bound to it.
                if (writeStatement == null) {
                    SQLiteDatabase db = databaseManager.getWritableDatabase();
                    if(!db.isOpen()){
                        db = context.openOrCreateDatabase("silenced", context.MODE_PRIVATE, null);
                    }
                    // Since silencedId is not bound and no other column is unique, each insert
                    // gets a new id, so writing the same pair twice stores two rows.
                    String sql = "INSERT OR REPLACE INTO " + NAME + " ("
                            + Fields.USER_OR_GROUPID_SILENCED_ID + ", "
                            + Fields.SILENCED_TYPE + ") VALUES (?, ?);";
                    writeStatement = db.compileStatement(sql);
                }
                writeStatement.bindString(1, userOrGroupIdSilenced);
                // A null type fails on unboxing; that NullPointerException is caught below and
                // only logged, like every other failure here.
                writeStatement.bindLong(2, type);
                writeStatement.execute();
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException in method write():");
                Log.e(TAG, e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Exception in method write()");
                Log.e(TAG, e.getMessage());
            }
        }
    }

    public void writeList(Context context, ArrayList<Silenced> contactsSilenced) {
        synchronized (writeLock) {
            // Each entry is bound and executed on its own, and a failing entry is logged while the
            // loop goes on with the next. An empty list compiles nothing.
            for(Silenced contact : contactsSilenced) {
                try {
                    if (writeStatement == null) {
                        SQLiteDatabase db = databaseManager.getWritableDatabase();
                        if(!db.isOpen()){
                            db = context.openOrCreateDatabase("silenced", context.MODE_PRIVATE, null);
                        }
                        String sql = "INSERT OR REPLACE INTO " + NAME + " ("
                                + Fields.USER_OR_GROUPID_SILENCED_ID + ", "
                                + Fields.SILENCED_TYPE + ") VALUES (?, ?);";
                        writeStatement = db.compileStatement(sql);
                    }
                    writeStatement.bindString(1, contact.getUserOrGroupIdSilenced());
                    writeStatement.bindLong(2, contact.getType());
                    writeStatement.execute();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "IllegalStateException in method write():");
                    Log.e(TAG, e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "Exception in method write()");
                    Log.e(TAG, e.getMessage());
                }
            }
        }

    }

    public void remove(String userOrGroupIdSilenced, Integer type) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        String table = SilencedTable.getInstance().getTableName();
        String whereClause = SilencedTable.Fields.USER_OR_GROUPID_SILENCED_ID + " = ? AND " + Fields.SILENCED_TYPE  + " = ?";
        // type becomes text, e.g. ("abc", 2) gives args {"abc", "2"}, and the INTEGER column
        // affinity makes "2" compare equal to 2. Every matching row is deleted, duplicates
        // included.
        String[] whereArgs = new String[] { userOrGroupIdSilenced, "" + type };
        db.delete(table, whereClause, whereArgs);
    }

    public void removeAllSilenced(){
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        // Deletes every row but keeps the table.
        db.execSQL("delete from " + SilencedTable.getInstance().getTableName());
    }

    @Override
    protected String getTableName() {
        return NAME;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    public boolean checkIfContactIsSilenced(Cursor cursor, String userOrGroupIdSilenced, Integer type){
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        // String.valueOf turns a null id into the text "null", which is then searched for
        // literally.
        Cursor cursorRes = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE " + SilencedTable.Fields.USER_OR_GROUPID_SILENCED_ID + " = ? AND "
                + SilencedTable.Fields.SILENCED_TYPE + " = ?",
                new String[] { String.valueOf(userOrGroupIdSilenced), "" + type });

        // The finally closes the cursor even if getCount throws.
        try {
            return cursorRes.getCount() > 0;
        } finally {
            cursorRes.close();
        }
    }

    public static boolean isSilenced(Cursor cursor, String userOrGroupIdSilenced, Integer type){
        // Reads the caller's cursor at its current row, which must hold both columns.
        // TextUtils.equals counts two nulls as equal, and type is unboxed, so a null type throws.
        return (TextUtils.equals(cursor.getString(cursor.getColumnIndex(SilencedTable.Fields.USER_OR_GROUPID_SILENCED_ID)), userOrGroupIdSilenced) &&
                cursor.getLong(cursor.getColumnIndex(SilencedTable.Fields.SILENCED_TYPE)) == type);
    }

    public ArrayList<Silenced> getRows(Cursor cursor) {
        // Reads the whole table in no set order; an empty table yields an empty list.
        String MY_QUERY = "SELECT * FROM " + SilencedTable.getInstance().getTableName();
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        Cursor rowsCursor = db.rawQuery(MY_QUERY, null);
        ArrayList<Silenced> mDataList = new ArrayList<Silenced>() ;

        while (rowsCursor.moveToNext()) {
            Silenced mData = new Silenced();
            // Indexes 0, 1 and 2 rely on SELECT * returning columns in the order create defines
            // them.
            mData.setSilencedId(rowsCursor.getInt(0));
            mData.setUserOrGroupIdSilenced(rowsCursor.getString(1));
            mData.setType(rowsCursor.getInt(2));
            mDataList.add(mData);
        }

        rowsCursor.close();
        return mDataList;
    }


    /**
     * Column names shared by the schema, PROJECTION and the queries.
     */
    private final static class Fields implements
            AbstractEntityTable.Fields {

        /**
         * Silenced id.
         */
        public static final String SILENCED_ID= "silencedId";

        /**
         * User or group id silenced.
         */
        public static final String USER_OR_GROUPID_SILENCED_ID = "userOrGroupIdSilenced";

        /**
         * Silenced type.
         */
        public static final String SILENCED_TYPE = "silencedType";
    }

}
