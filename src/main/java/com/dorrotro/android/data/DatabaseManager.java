package com.dorrotro.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrotro.android.data.entity.AbstractEntityTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat layer's SQLite database. Tables register with addTable when their class loads; the
 * helper creates them on a new database and migrates them one version at a time.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dorrotro.db";
    /**
     * 75 is the version at which SilencedTable's migration creates its table.
     */
    private static final int DATABASE_VERSION = 75;

    private static DatabaseManager instance;

    /**
     * Static like the tables, which register once per process when their class loads.
     */
    private static final List<AbstractEntityTable> tables = new ArrayList<AbstractEntityTable>();

    private final Application application;

    /**
     * The helper of the current application.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null || instance.application != Application.getInstance())
            instance = new DatabaseManager();
        return instance;
    }

    private DatabaseManager() {
        super(Application.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
        application = Application.getInstance();
    }

    public void addTable(AbstractEntityTable table) {
        synchronized (tables) {
            tables.add(table);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (AbstractEntityTable table : tables)
            table.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int version = oldVersion + 1; version <= newVersion; version++)
            for (AbstractEntityTable table : tables)
                table.migrate(db, version);
    }

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }
}
