package br.com.lanbevio.mypush.channel.model;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * Persistence Class for Channel. Create, delete, update rows in db
 * 
 */
public class ChannelDbHelper {

    private final static String TAG = "ChannelDbHelper";

    /**
     * All methods lock on this class, which is a different lock from the other helpers' locks.
     */
    private static synchronized Dao<ChannelEntity, Long> getChannelDaoInstance() {
        return DatabaseOpenHelper.getInstance().getChannelDao();
    }

    /**
     * Creates a channel in database if it does not exist yet
     *
     * @param channelEntity
     * @return the stored channel, or null on error
     */
    public static synchronized ChannelEntity createIfNotExists(ChannelEntity channelEntity) {
        try {
            return getChannelDaoInstance().createIfNotExists(channelEntity);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", e);
            return null;
        }
    }

    /**
     * Creates or updates channel in database
     *
     * @param channelEntity
     * @return the stored channel
     */
    public static synchronized ChannelEntity createOrUpdate(ChannelEntity channelEntity) {
        // Matches on the "id" column, not the row key. Copying the stored dbId onto the incoming
        // entity makes the update hit the existing row.
        ChannelEntity channelEntitySaved = getChannelById(channelEntity.getId());
        if (channelEntitySaved == null) {
            // Null here when creation failed.
            channelEntity = createIfNotExists(channelEntity);
        } else {
            channelEntity.setDbId(channelEntitySaved.getDbId());
            update(channelEntity);
        }
        return channelEntity;
    }

    /**
     * Flips the pinned flag of the channel with this id and saves it, and returns null when no
     * such channel exists. The returned entity carries the new value even if the update failed.
     */
    public static synchronized ChannelEntity setUnsetPinned(long channelId) {

        ChannelEntity channelEntitySaved = getChannelById(channelId);
        if (channelEntitySaved != null) {
            channelEntitySaved.setPinChannel(channelEntitySaved.isPinChannel() ? false : true);
            update(channelEntitySaved);
        }
        return channelEntitySaved;
    }

    /**
     * Deletes an channel
     *
     * @param channel
     * @return number of rows deleted
     */
    public static synchronized int deleteEntity(ChannelEntity channel) {
        return deleteByRowId(channel.getDbId());
    }

    /**
     * Deletes an channel by id
     *
     * @param channelId
     * @return number of rows deleted
     */
    public static synchronized int deleteEntity(Long channelId) {
        // channelId is unboxed, so a null argument throws NullPointerException.
        return deleteByRowId(channelId);
    }

    /**
     * Deletes an channel by id
     *
     * @param id
     * @return number of rows deleted
     */
    public static synchronized int deleteByRowId(long id) {
        // This stays 0 when the delete throws.
        int rowsDeleted = 0;
        try {
            rowsDeleted = getChannelDaoInstance().deleteById(id);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method deleteByRowId", e);
        }
        return rowsDeleted;
    }

    /**
     * Delete all rows from channel
     */
    public static synchronized void deleteAllRows() {
        try {
            // Only the rows getAllChannels returns are deleted: those with flag 1, collapsed to
            // one per id by the GROUP BY.
            getChannelDaoInstance().delete(getAllChannels());
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }

    }

    /**
     * Select Channel By Id
     *
     * @return
     */
    public static synchronized ChannelEntity getChannelById(long channelId) {
        // Null when nothing matches or when any exception is thrown.
        ChannelEntity channel = null;
        try {
            QueryBuilder<ChannelEntity, Long> queryBuilder = getChannelDaoInstance().queryBuilder();
            queryBuilder.where().eq("id", channelId);
            PreparedQuery<ChannelEntity> preparedQuery = queryBuilder.prepare();
            channel = getChannelDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            DebugLog.e(TAG, "Error in method getChannelByJid", ex);
        }
        return channel;
    }

    /**
     * Sum of the unread counts of all channels
     */
    public static synchronized long getUnreadPushes() {

        long sum = 0;

        try {
            // The alias only labels the column; the value is read by position from the first row.
            String unreadSumString = "unreadsum";
            GenericRawResults<Object[]> rawResults =
                    getChannelDaoInstance().queryRaw(
                            "select sum(count) as '" + unreadSumString + "' from "
                                    + "Channel", new DataType[] { DataType.LONG });

            Object[] results = rawResults.getFirstResult();
            // sum() yields NULL when the table is empty
            if (results != null && results.length > 0 && results[0] != null) {
                // This cast holds because the column was requested as DataType.LONG.
                Long value = (Long) results[0];
                sum = value;
            }
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method returnUreadPushes()", e);
        }

        return sum;
    }

    /**
     * check if exists channel by id
     *
     * @param id
     * @return
     */
    public static synchronized boolean channelAlreadyExists(long id) {
        ChannelEntity channel = getChannelById(id);
        return (channel != null);
    }

    /**
     * Update Channel
     *
     * @param channelEntity
     * @return number of rows updated
     */
    public static synchronized int update(ChannelEntity channelEntity) {
        // This stays 0 if the update throws; otherwise it is the number of rows written.
        int rowsUpdate = 0;
        try {
            rowsUpdate = getChannelDaoInstance().update(channelEntity);
            getChannelById(channelEntity.getId());
            DebugLog.d(TAG, rowsUpdate + " rows updated");
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method update()", e);
        }
        return rowsUpdate;
    }

    /**
     * Get all channels with flag set
     *
     * @return A channel list
     */
    public static synchronized List<ChannelEntity> getAllChannels() {
        List<ChannelEntity> channels = null;

        try {
            // GROUP BY id yields one row per channel id even when several rows share it. The
            // result is null on error.
            channels = getChannelDaoInstance().queryBuilder().groupBy("id").where()
                    .eq("flag", 1).query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannels()", e);
        }
        return channels;
    }

    /**
     * Get all recent channels, pinned first
     *
     * @return A channel list
     */
    public static synchronized List<ChannelEntity> getAllRecentChannels() {
        List<ChannelEntity> channels = null;

        try {
            // Pinned channels come first, since descending order puts true before false. Within
            // each group the newest received come first.
            channels = getChannelDaoInstance().queryBuilder()
                    .orderBy("pinned", false)
                    .orderBy("receivedDate", false).where()
                    .eq("recent", true).query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannels()", e);
        }
        return channels;
    }

    /**
     * Get all subscribed channels
     *
     * @return A channel list
     */
    public static synchronized List<ChannelEntity> getAllSubscribeChannels() {
        List<ChannelEntity> channels = null;

        try {
            // Both conditions must hold: subscribe is true and status is 1.
            channels = getChannelDaoInstance().queryBuilder()
                    .orderBy("receivedDate", false).where()
                    .eq("subscribe", true).and().eq("status", 1)
                    .query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannels()", e);
        }
        return channels;
    }

    /**
     * Get all highlighted channels
     *
     * @return A channel list
     */
    public static synchronized List<ChannelEntity> getAllRecommendedChannels() {
        List<ChannelEntity> channels = null;

        try {
            // Newest received first.
            channels = getChannelDaoInstance().queryBuilder()
                    .orderBy("receivedDate", false).where()
                    .eq("highlight", true).query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannels()", e);
        }
        return channels;
    }

    /**
     * Get all Channel of CategoryId
     *
     * @return A Channel list
     */
    public static synchronized List<ChannelEntity> getChannelsByCategoryId(long categoryId) {
        List<ChannelEntity> channels = null;
        try {
            // Null on a query error, and an empty list when the category has no channels.
            channels =
                    getChannelDaoInstance().queryBuilder().where()
                            .eq("categoryid", categoryId).query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannelParameters()",
                    e);
        }
        return channels;
    }
}
