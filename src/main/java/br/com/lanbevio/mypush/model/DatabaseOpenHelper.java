/*
 * Opens the app's single SQLite database through ORMLite, creates every entity table on a fresh
 * install, migrates older schema versions step by step, and hands out one lazily built DAO per
 * entity. Callers reach it only through getInstance, which builds the helper from the application
 * context on first use. Opening the database runs onCreate or onUpgrade as needed, then onOpen
 * turns on foreign keys. Each DAO getter stores its result in a field of the shared instance, so
 * later calls return the same object.
 */
package br.com.lanbevio.mypush.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.model.ChannelCategoryEntity;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.model.ChannelParameterEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceTemplateParameterValueEntity;
import br.com.lanbevio.mypush.contact.model.ContactEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.NotificationCounterEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.UserFeedEntity;
import br.com.lanbevio.mypush.pool.model.AlternativeEntity;
import br.com.lanbevio.mypush.pool.model.PollEntity;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.velnenix.tech.utils.TextLogHelper;

public class DatabaseOpenHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name SQLite uses in the app's databases directory; a different name would open a
     * separate, empty database.
     */
    private static final String DATABASE_NAME = "mypush.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 9;

    /**
     * The one shared helper, built lazily by getInstance; stays null while no application context
     * is available.
     */
    private static DatabaseOpenHelper mInstance;

    protected final String TAG = "MyPushDb";
    /**
     * Context given at construction, which getInstance takes from the application; onUpgrade uses
     * it only to show a Toast when the version-2 migration fails.
     */
    protected Context context;

    /**
     * Cached DAOs, one per entity: each stays null until its getter first succeeds, and a null
     * field makes the next getter call try getDao again.
     */
    private Dao<ChannelEntity, Long> channelDao = null;
    /**
     * Keyed by String, unlike the other DAOs, which use Long ids.
     */
    private Dao<ContactEntity, String> contactDao = null;
    private Dao<NotificationCounterEntity, Long> notificationsDao = null;
    private Dao<ChannelCategoryEntity, Long> categoryDao = null;
    private Dao<ChannelServiceEntity, Long> serviceDao = null;
    private Dao<ChannelParameterEntity, Long> parameterDao = null;
    private Dao<PushEntity, Long> pushDao = null;
    private Dao<RecentFeedEntity, Long> recentFeedDao = null;
    private Dao<UserFeedEntity, Long> userFeedDao = null;
    private Dao<UserEntity, Long> userDao = null;
    private Dao<ScheduleEntity, Long> scheduleDao = null;
    private Dao<AlternativeEntity, Long> alternativeDao = null;
    private Dao<PollEntity, Long> pollDao = null;

    private Dao<ChannelServiceTemplateEntity, Long> channelServiceTemplateDao = null;
    private Dao<ChannelServiceTemplateParameterEntity, Long> channelServiceTemplateParameterDao = null;
    private Dao<ChannelServiceTemplateParameterValueEntity, Long> channelServiceTemplateParameterValueDao = null;

    /**
     * Private so getInstance is the only way to build the helper; the null cursor factory makes
     * SQLite use its default cursors.
     */
    private DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two helpers.
     * While the application context is null nothing is built and null is returned; a later call
     * made once the context exists builds the helper then.
     */
    public static synchronized DatabaseOpenHelper getInstance(){
        Context context = MyPushApplication.getAppContext();
        if (mInstance == null && context != null){
            mInstance = new DatabaseOpenHelper(context);
        }
        return mInstance;
    }

    // tables are created through the helper's own connectionSource field
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source) {
        // Runs once, when the database file has no schema yet; it creates every table that
        // onUpgrade adds too, so a fresh install lands at the current schema without running any
        // migration.
        DebugLog.d(TAG, "Creating database");
        // Any failure is caught and only logged, so tables after the failing one are not created
        // and the open still completes.
        try {
            // createTableIfNotExists turns each call into a no-op when the table is already there,
            // so a repeated run does not fail on existing tables.
            TableUtils.createTableIfNotExists(connectionSource, ChannelEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, NotificationCounterEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ChannelCategoryEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ChannelServiceEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ChannelParameterEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PushEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, RecentFeedEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, UserFeedEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, UserEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ScheduleEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ContactEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ChannelServiceTemplateEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ChannelServiceTemplateParameterEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ChannelServiceTemplateParameterValueEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PollEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, AlternativeEntity.class);

            DebugLog.d(TAG, "Database created");
            TextLogHelper.appendLog2("DATABASE: db created");
        } catch (Exception e) {
            DebugLog.e(TAG, "Error while creating database", e);
            TextLogHelper.appendLog2("DATABASE: db NOT created");
        }
    }

    /**
     * Deletes the rows of the listed entity tables while keeping the tables themselves and the
     * stored schema version.
     */
    public void clearDataBase() {
        DebugLog.e(TAG, "Cleaning DataBase");
        // The first clear that throws stops the rest: tables later in the list keep their rows,
        // and the error is only logged.
        try {
            TableUtils.clearTable(connectionSource, ChannelEntity.class);
            TableUtils.clearTable(connectionSource, NotificationCounterEntity.class);
            TableUtils.clearTable(connectionSource, ChannelCategoryEntity.class);
            TableUtils.clearTable(connectionSource, ChannelServiceEntity.class);
            TableUtils.clearTable(connectionSource, ChannelParameterEntity.class);
            TableUtils.clearTable(connectionSource, PushEntity.class);
            TableUtils.clearTable(connectionSource, RecentFeedEntity.class);
            TableUtils.clearTable(connectionSource, UserFeedEntity.class);
            TableUtils.clearTable(connectionSource, UserEntity.class);
            TableUtils.clearTable(connectionSource, ScheduleEntity.class);
            TableUtils.clearTable(connectionSource, ContactEntity.class);
            TableUtils.clearTable(connectionSource, ChannelServiceTemplateEntity.class);
            TableUtils.clearTable(connectionSource, ChannelServiceTemplateParameterEntity.class);
            TableUtils.clearTable(connectionSource, ChannelServiceTemplateParameterValueEntity.class);

            DebugLog.e(TAG, "Database cleared");
        } catch (Exception e) {
            DebugLog.e(TAG, "Error while creating database", e);
        }
    }

    /**
     * Called by the platform during the open when the stored version is below DATABASE_VERSION; it
     * gets the raw SQLiteDatabase for ALTER statements and a connection source for ORMLite table
     * creation.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // A block runs whenever the stored version is below its bound, so blocks stack in order.
        // From version 5 the <6, <7, <8 and <9 blocks run. From version 1 all of them run. Going
        // from 8 to 9 runs only the <9 block.
        DebugLog.d(TAG, "Update database version! oldVersion:" + oldVersion + " and newVersion: " + newVersion);
        TextLogHelper.appendLog2("DATABASE UPGRADE: Update database version! oldVersion:" +
                                        oldVersion + " and newVersion:" + newVersion);

        // added tables and columns

        if (oldVersion < 2) {
            // Only this block and the version-9 block catch their errors; a failure here skips
            // this block's remaining statements, shows a Toast if a context is held, logs the
            // message, and still lets the version-3 and later blocks run.
            try {

                // ADD COLUMN with DEFAULT 0 fills the new column with 0 in every existing Push
                // row, so old rows read 0 rather than null.
                db.execSQL("ALTER TABLE 'Push' ADD COLUMN pushTarget INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE 'Push' ADD COLUMN notNotification INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE 'Push' ADD COLUMN alertType INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE 'Service' ADD COLUMN type INTEGER DEFAULT 0;");
                // No default is given, so existing Service rows hold null in link.
                db.execSQL("ALTER TABLE 'Service' ADD COLUMN link VARCHAR;");

                // The template tables are built by ORMLite from their entity classes, matching
                // what onCreate creates on a fresh install.
                TableUtils.createTableIfNotExists(connectionSource, ChannelServiceTemplateEntity.class);
                TableUtils.createTableIfNotExists(connectionSource, ChannelServiceTemplateParameterEntity.class);
                TableUtils.createTableIfNotExists(connectionSource, ChannelServiceTemplateParameterValueEntity.class);

            } catch (Exception ex) {
                if (context != null) {
                    Toast.makeText(context, R.string.unable_to_refresh_database, Toast.LENGTH_SHORT).show();
                }
                TextLogHelper.appendLog2("DATABASE UPGRADE: " + ex.getMessage());
            }
        }

        // The version-3 to version-8 blocks have no try/catch, so an error in any of their
        // statements leaves onUpgrade and reaches the code that opened the database.
        if (oldVersion < 3) {
            // VARCHAR columns added without a default hold null in rows that already exist.
            db.execSQL("ALTER TABLE 'Push' ADD COLUMN publisherUserName VARCHAR;");
            db.execSQL("ALTER TABLE 'User' ADD COLUMN xmppUserName VARCHAR;");
            db.execSQL("ALTER TABLE 'User' ADD COLUMN xmppHash VARCHAR;");
        }

        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE 'Channel' ADD COLUMN pinned INTEGER DEFAULT 0;");
        }

        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE 'Push' ADD COLUMN likes INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE 'Push' ADD COLUMN comments INTEGER DEFAULT 0;");
            // BOOLEAN DEFAULT 0 leaves existing rows false, since SQLite stores booleans as the
            // integers 0 and 1.
            db.execSQL("ALTER TABLE 'Push' ADD COLUMN liked BOOLEAN DEFAULT 0;");
            db.execSQL("ALTER TABLE 'Push' ADD COLUMN commented BOOLEAN DEFAULT 0;");
        }

        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE 'Channel' ADD COLUMN likeCount INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE 'Channel' ADD COLUMN subscribersCount INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE 'Channel' ADD COLUMN liked BOOLEAN DEFAULT 0;");
            db.execSQL("ALTER TABLE 'Channel' ADD COLUMN creationDate VARCHAR;");
            db.execSQL("ALTER TABLE 'Channel' ADD COLUMN phone VARCHAR;");
            db.execSQL("ALTER TABLE 'Channel' ADD COLUMN categoryName VARCHAR;");
            db.execSQL("ALTER TABLE 'Channel' ADD COLUMN site VARCHAR;");
        }

        if (oldVersion < 7) {
            // Stores true under SEND_OLD_SCHEDULES before any ALTER in this block runs, so the
            // flag is set even if one of those statements then throws.
            SharedPreferencesHelper.saveBooleanInSharedPreferences(MyPushApplication.getAppContext(),
                                                                                            "SEND_OLD_SCHEDULES", true);
            db.execSQL("ALTER TABLE 'Schedule' ADD COLUMN scheduleId INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE 'RecentFeed' ADD COLUMN latitude VARCHAR;");
            db.execSQL("ALTER TABLE 'RecentFeed' ADD COLUMN longitude VARCHAR;");
            db.execSQL("ALTER TABLE 'RecentFeed' ADD COLUMN address VARCHAR;");
            db.execSQL("ALTER TABLE 'Channel' ADD COLUMN silenced BOOLEAN DEFAULT 0;");
        }

        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE 'Schedule' ADD COLUMN lastSync VARCHAR;");
        }

        // Poll and alternative tables are created for any database stored below version 9; an
        // error is written only to the text log, so onUpgrade still returns normally and the new
        // version is recorded.
        if (oldVersion < 9) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, PollEntity.class);
                TableUtils.createTableIfNotExists(connectionSource, AlternativeEntity.class);
            } catch (Exception ex) {
                TextLogHelper.appendLog2("DATABASE UPGRADE: " + ex.getMessage());
            }
        }


    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
        DebugLog.d(TAG, "Database opened");

    }

    /**
     * Closes the connection through the superclass, then clears the cached channel DAO so the next
     * getChannelDao call asks getDao again; the other cached DAO fields keep their objects.
     */
    @Override
    public void close() {
        super.close();
        channelDao = null;
        DebugLog.d(TAG, "Database closed");
    }

    /**
     * Returns the Database Access Object (DAO) for the ChannelEntity class. It will create it or just give the cached
     * value.
     */
    public synchronized Dao<ChannelEntity, Long> getChannelDao() {
        // Synchronized on the helper so concurrent callers cannot both build the DAO; when getDao
        // throws, the error is logged, null is returned and the field stays null, so the next call
        // retries.
        if (channelDao == null) {
            try {
                channelDao = getDao(ChannelEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while getChannelDao.", ex);
            }
        }
        return channelDao;
    }

    /**
     * Same cache-on-first-success pattern as getChannelDao, so callers must handle a null return
     * when getDao fails.
     */
    public synchronized Dao<ContactEntity, String> getContactDao() {
        if (contactDao == null) {
            try {
                contactDao = getDao(ContactEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while getContactDao.", ex);
            }
        }
        return contactDao;
    }

    public synchronized Dao<NotificationCounterEntity, Long> getNotificationDao() {
        if (notificationsDao == null) {
            try {
                notificationsDao = getDao(NotificationCounterEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while getNotificationsDao.", ex);
            }
        }
        return notificationsDao;
    }

    public synchronized Dao<ChannelCategoryEntity, Long> getCategoryDao() {
        if (categoryDao == null) {
            try {
                categoryDao = getDao(ChannelCategoryEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while getCategoryDaoDao.", ex);
            }
        }
        return categoryDao;
    }

    public synchronized Dao<ChannelServiceEntity, Long> getServiceDao() {
        if (serviceDao == null) {
            try {
                serviceDao = getDao(ChannelServiceEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while getServiceDao.", ex);
            }
        }
        return serviceDao;
    }

    public synchronized Dao<ChannelParameterEntity, Long> getParameterDao() {
        if (parameterDao == null) {
            try {
                parameterDao = getDao(ChannelParameterEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while getParameterDao.", ex);
            }
        }
        return parameterDao;
    }

    public synchronized Dao<PushEntity, Long> getPushDao() {
        if (pushDao == null) {
            try {
                pushDao = getDao(PushEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while getPushDao.", ex);
            }
        }
        return pushDao;
    }

    public synchronized Dao<RecentFeedEntity, Long> getRecentFeedDao() {
        if (recentFeedDao == null) {
            try {
                recentFeedDao = getDao(RecentFeedEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while getRecentFeedDao.", ex);
            }
        }
        return recentFeedDao;
    }

    public synchronized Dao<UserFeedEntity, Long> getUserFeedDao() {
        if (userFeedDao == null) {
            try {
                userFeedDao = getDao(UserFeedEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while getUserFeedDao.", ex);
            }
        }
        return userFeedDao;
    }

    public synchronized Dao<UserEntity, Long> getUserDao() {
        if (userDao == null) {
            try {
                userDao = getDao(UserEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while getUserDao.", ex);
            }
        }
        return userDao;
    }

    public synchronized Dao<ScheduleEntity, Long> getScheduleDao() {
        if (scheduleDao == null) {
            try {
                scheduleDao = getDao(ScheduleEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while getPushDao.", ex);
            }
        }
        return scheduleDao;
    }

    public synchronized Dao<AlternativeEntity, Long> getAlternativeDao() {
        if (alternativeDao == null) {
            try {
                alternativeDao = getDao(AlternativeEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while alternativeDao.", ex);
            }
        }
        return alternativeDao;
    }
    /**
     * Like every getter here, returns null rather than throwing when getDao fails, so callers
     * check the result before use.
     */
    public synchronized Dao<PollEntity, Long> getPollDao() {
        if (pollDao == null) {
            try {
                pollDao = getDao(PollEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while pollDao.", ex);
            }
        }
        return pollDao;
    }

    /**
     * The template, template parameter and parameter value DAOs follow the same rule: built on
     * first successful call, then reused.
     */
    public synchronized Dao<ChannelServiceTemplateEntity, Long> getChannelServiceTemplateDao() {
        if (channelServiceTemplateDao == null) {
            try {
                channelServiceTemplateDao = getDao(ChannelServiceTemplateEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while channelServiceTemplateDao.", ex);
            }
        }
        return channelServiceTemplateDao;
    }

    public synchronized Dao<ChannelServiceTemplateParameterEntity, Long> getChannelServiceTemplateParameterDao() {
        if (channelServiceTemplateParameterDao == null) {
            try {
                channelServiceTemplateParameterDao = getDao(ChannelServiceTemplateParameterEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while channelServiceTemplateParameterDao.", ex);
            }
        }
        return channelServiceTemplateParameterDao;
    }

    public synchronized Dao<ChannelServiceTemplateParameterValueEntity, Long> getChannelServiceTemplateParameterValueDao() {
        if (channelServiceTemplateParameterValueDao == null) {
            try {
                channelServiceTemplateParameterValueDao = getDao(ChannelServiceTemplateParameterValueEntity.class);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Error while channelServiceTemplateParameterValueDao.", ex);
            }
        }
        return channelServiceTemplateParameterValueDao;
    }

}
