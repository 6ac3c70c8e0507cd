/*
 * Wraps the ORMLite DAO for notification counter rows, fetched from the DatabaseOpenHelper
 * singleton on every call, in static synchronized methods that log SQL failures instead of
 * throwing them. Creation and the queries report failure by returning null, so callers must check
 * for it, and deleteAllRows reuses getAllNotifications to collect the rows it removes.
 */
package br.com.lanbevio.mypush.execution.pushnotification.model;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;

import com.j256.ormlite.dao.Dao;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.sql.SQLException;
import java.util.List;

public class NotificationCounterDbHelper {
    private static final String TAG = "NotificationDbHelper";

    /**
     * Looks the DAO up on each call rather than caching it, so every helper method uses whatever
     * DAO the singleton currently holds.
     */
    private static synchronized Dao<NotificationCounterEntity, Long> getNotificationCounterDaoInstance() {
        return DatabaseOpenHelper.getInstance().getNotificationDao();
    }

    /**
     * Returns the stored entity, or null when the insert or lookup throws SQLException.
     */
    public static synchronized NotificationCounterEntity createIfNotExists(NotificationCounterEntity entity) {
        try {
            entity = getNotificationCounterDaoInstance().createIfNotExists(entity);

        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", e);
            entity = null;
        }

        return entity;
    }

    public static synchronized void deleteAllRows() {
        try {
            // Reading and deleting both happen under this class's lock; the lock is reentrant, so
            // the nested synchronized call does not block.
            getNotificationCounterDaoInstance().delete(getAllNotifications());
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }
    }


    public static synchronized List<NotificationCounterEntity> getAllNotifications() {
        List<NotificationCounterEntity> notificationList = null;
        try {
            notificationList = getNotificationCounterDaoInstance().queryForAll();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllNotifications()", e);
        }

        return notificationList;
    }

    public static synchronized List<NotificationCounterEntity> getAllNotificationsGroupById(long idChannel) {
        List<NotificationCounterEntity> notificationList = null;
        try {
            // Groups by the idChannel column, so the query yields one row per distinct channel
            // value; on SQLException the result is null.
            notificationList = getNotificationCounterDaoInstance().queryBuilder().groupBy("idChannel").query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllNotifications()", e);
        }

        return notificationList;
    }

}
