/*
 * Wraps the ORMLite DAO for recent feed rows, fetched on every call from the DatabaseOpenHelper
 * singleton, with static methods to create, update, look up, list and delete rows. Each method is
 * static synchronized, so all of them serialize on the class lock, and createOrUpdate's lookup and
 * write cannot interleave with another call here. SQL failures are logged and swallowed, so
 * callers get null, 0 or false instead of an exception; a null or zero result can mean either
 * nothing found or a failed query.
 */
package br.com.lanbevio.mypush.execution.pushnotification.model;

import android.content.Context;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class RecentFeedDbHelper {

    private static final String TAG = "RecentFeedDbHelper";

    /**
     * Nothing is cached here, so each caller gets whatever DAO the DatabaseOpenHelper singleton
     * currently holds.
     */
    public static synchronized Dao<RecentFeedEntity, Long> getRecentFeedDaoInstance() {
        return DatabaseOpenHelper.getInstance().getRecentFeedDao();
    }

    /**
     * The DAO inserts only when no row has the entity's primary key, and otherwise returns the
     * stored row; returns null if the DAO throws.
     */
    public static synchronized RecentFeedEntity createIfNotExists(RecentFeedEntity recentFeedEntity) {
        RecentFeedEntity createdEntity = null;
        try {
            Dao<RecentFeedEntity, Long> dao = getRecentFeedDaoInstance();
            createdEntity = dao.createIfNotExists(recentFeedEntity);
        } catch (SQLException exception) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", exception);
        }
        return createdEntity;
    }

    /**
     * Looks the entity up through getRecentFeedById with getId(). When a row is found, its dbId is
     * copied onto the incoming entity so that update targets that existing row. Returns the given
     * entity after an update, or the createIfNotExists result after an insert, which is null on
     * error.
     */
    public static synchronized RecentFeedEntity createOrUpdate(RecentFeedEntity recentFeedEntity) {

        RecentFeedEntity savedEntity = getRecentFeedById(recentFeedEntity.getId());

        if ((savedEntity == null)) {
            recentFeedEntity = createIfNotExists(recentFeedEntity);
        } else {
            recentFeedEntity.setDbId(savedEntity.getDbId());
            update(recentFeedEntity);
        }

        return recentFeedEntity;
    }

    /**
     * Runs the loop inside callBatchTasks so the whole list is written as one batch, and ORMLite's
     * createOrUpdate picks insert or update from each entity's id. Returns true once the loop
     * finishes, including for an empty list, and false if any write throws.
     */
    public static synchronized boolean createOrUpdateBatch(final List<RecentFeedEntity> list) {

        boolean result = false;
        try {

            Dao<RecentFeedEntity, Long> dao = getRecentFeedDaoInstance();

            result = dao.callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (RecentFeedEntity recentFeed : list) {
                        RecentFeedDbHelper.getRecentFeedDaoInstance().createOrUpdate(recentFeed);
                    }
                    return true;
                }
            });

        } catch (Exception exception) {
            DebugLog.e(TAG, "Error in batch operation method createOrUpdate()", exception);
        }

        return result;
    }

    /**
     * Passes the entity's getId() value to deleteByRowId as the primary key.
     */
    public static synchronized int deleteEntity(Context context, RecentFeedEntity recentFeedEntity) {
        return RecentFeedDbHelper.deleteByRowId(recentFeedEntity.getId());
    }

    /**
     * Deletes by primary key and returns the row count, 0 when nothing matched or the delete
     * threw.
     */
    public static synchronized int deleteByRowId(long recentFeedDbId) {

        int rowsAffected = 0;

        try {
            Dao<RecentFeedEntity, Long> dao = getRecentFeedDaoInstance();

            rowsAffected = dao.deleteById(recentFeedDbId);

        } catch (SQLException exception) {
            DebugLog.e(TAG, "Error in method deleteByRowId", exception);
        }

        return rowsAffected;
    }

    /**
     * Reads every row, then deletes that list in one DAO call.
     */
    public static synchronized void deleteAllRows() {
        try {
            List<RecentFeedEntity> recentFeeds = RecentFeedDbHelper.getAllRecentFeeds();

            Dao<RecentFeedEntity, Long> dao = getRecentFeedDaoInstance();

            dao.delete(recentFeeds);
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }
    }

    /**
     * Deletes exactly the rows whose channelId matches. Any exception is caught, not only SQL
     * errors, and is logged under another tag with only its message.
     */
    public static synchronized void deleteAllRecentFeedFromChannel(long channelId) {
        try {
            QueryBuilder<RecentFeedEntity, Long> queryBuilder = getRecentFeedDaoInstance().queryBuilder();
            queryBuilder.where().eq("channelId", channelId);
            PreparedQuery<RecentFeedEntity> preparedQuery = queryBuilder.prepare();
            List<RecentFeedEntity> userFeeds = RecentFeedDbHelper.getRecentFeedDaoInstance().query(preparedQuery);
            RecentFeedDbHelper.getRecentFeedDaoInstance().delete(userFeeds);
        } catch (Exception ex) {
            DebugLog.e("MyPush", "Exception deleting userfeeds from channel: " + ex.getMessage());
        }
    }

    /**
     * Builds a WHERE id = ? query and returns the first match, or null when none matches or
     * anything throws.
     */
    public static synchronized RecentFeedEntity getRecentFeedById(long recentFeedId) {
        RecentFeedEntity recentFeed = null;
        try {

            QueryBuilder<RecentFeedEntity, Long> queryBuilder = getRecentFeedDaoInstance().queryBuilder();
            queryBuilder.where().eq("id", recentFeedId);
            PreparedQuery<RecentFeedEntity> preparedQuery = queryBuilder.prepare();

            recentFeed = getRecentFeedDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            DebugLog.e(TAG, "Error in method getRecentFeedByJid", ex);
        }

        return recentFeed;
    }

    /**
     * True only when the lookup returns a row, so a failed lookup also reads as not existing.
     */
    public static synchronized boolean recentFeedAlreadyExists(long recentFeedId) {

        boolean recentFeedExists = false;

        RecentFeedEntity recentFeed = RecentFeedDbHelper.getRecentFeedById(recentFeedId);

        if (recentFeed != null) {
            recentFeedExists = true;
        }

        return recentFeedExists;
    }

    /**
     * Writes all fields to the row with the entity's primary key and returns the updated count, or
     * 0 on error.
     */
    public static synchronized int update(RecentFeedEntity recentFeed) {
        int updatedRows = 0;
        try {
            Dao<RecentFeedEntity, Long> dao = getRecentFeedDaoInstance();
            updatedRows = dao.update(recentFeed);
            DebugLog.d(TAG, updatedRows + " rows updated");
        } catch (SQLException exception) {
            DebugLog.e(TAG, "Error in method update()", exception);
        }

        return updatedRows;
    }

    /**
     * Returns null rather than an empty list when the query fails.
     */
    public static synchronized List<RecentFeedEntity> getAllRecentFeeds() {
        List<RecentFeedEntity> list = null;
        try {
            Dao<RecentFeedEntity, Long> recentFeedDao = getRecentFeedDaoInstance();
            list = recentFeedDao.queryForAll();
        } catch (SQLException exception) {
            DebugLog.e(TAG, "Error in method getAllRecentFeeds()", exception);
        }

        return list;
    }

    /**
     * SQL already orders the channel's rows by deliveredTicks descending, and the list is then
     * re-sorted in memory by getDeliveredDate. The comparator compares rhs to lhs, so for 10:00
     * and 11:00 the 11:00 row comes first. Returns null on a SQL error.
     */
    public static synchronized List<RecentFeedEntity> getAllByChannelId(long id) {
        List<RecentFeedEntity> list = null;
        try {
            Dao<RecentFeedEntity, Long> recentFeedDao = getRecentFeedDaoInstance();
            list = recentFeedDao.queryBuilder().orderBy("deliveredTicks", false).where().eq("channelId", id).query();
            Collections.sort(list, new Comparator<RecentFeedEntity>() {
                @Override
                public int compare(RecentFeedEntity lhs, RecentFeedEntity rhs) {
                    return rhs.getDeliveredDate().compareTo(lhs.getDeliveredDate());
                }
            });
            // On every call the sorted list is serialized with Gson and printed to standard
            // output.
            Gson gson = new Gson();
            System.out.println(gson.toJson(list));
        } catch (SQLException exception) {
            DebugLog.e(TAG, "Error in method getAllChannelParameters()", exception);
        }

        return list;

    }

    /**
     * Returns the channel's row with the largest deliveredTicks, or null when the channel has no
     * rows or the query fails.
     */
    public static synchronized RecentFeedEntity getLastPush(long id) {
        RecentFeedEntity recentFeed = null;
        try {
            Dao<RecentFeedEntity, Long> recentFeedDao = getRecentFeedDaoInstance();
            recentFeed = recentFeedDao.queryBuilder().orderBy("deliveredTicks", false).where().eq("channelId", id).queryForFirst();

        } catch (SQLException exception) {
            DebugLog.e(TAG, "Error in method getAllChannelParameters()", exception);
        }

        return recentFeed;
    }
}
