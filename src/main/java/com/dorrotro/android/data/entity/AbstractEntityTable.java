package com.dorrotro.android.data.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dorrotro.android.data.DatabaseManager;

/**
 * A table of the chat database.
 */
public abstract class AbstractEntityTable {

    public interface Fields extends BaseColumns {
        String ACCOUNT = "account";
        String USER = "user";
    }

    public abstract void create(SQLiteDatabase db);

    /**
     * Called once for each version the database passes while it is upgraded.
     */
    public void migrate(SQLiteDatabase db, int toVersion) {
    }

    protected abstract String getTableName();

    protected abstract String[] getProjection();

    /**
     * Every row, in the projection's columns.
     */
    public Cursor list() {
        return DatabaseManager.getInstance().getReadableDatabase()
                .query(getTableName(), getProjection(), null, null, null, null, null);
    }

    public void clear() {
        DatabaseManager.getInstance().getWritableDatabase().delete(getTableName(), null, null);
    }
}
