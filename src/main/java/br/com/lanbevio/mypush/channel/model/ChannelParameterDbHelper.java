package br.com.lanbevio.mypush.channel.model;

import android.content.Context;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * Persistence Class for ChannelParamater. Create, delete, update rows in db
 * 
 */
public class ChannelParameterDbHelper {

    private final static String TAG = "ChannelParameterDbHelper";

    /**
     * Public, unlike the other helpers' DAO getters. Callers can reach the DAO directly and bypass
     * the class lock that the other methods here take.
     */
    public static synchronized Dao<ChannelParameterEntity, Long> getParameterDaoInstance() {
        return DatabaseOpenHelper.getInstance().getParameterDao();
    }

    /**
     * Creates a channelParameter in database if it does not exist yet
     * 
     * @param channelParameterEntity
     * @return the stored channelParameter, or null on error
     */
    public static synchronized ChannelParameterEntity createIfNotExists(
            ChannelParameterEntity channelParameterEntity) {
        try {
            // SQL errors are logged and returned as null.
            return getParameterDaoInstance().createIfNotExists(channelParameterEntity);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", e);
            return null;
        }
    }

    /**
     * Creates or updates channelParameter in database
     * 
     * @param channelParamererEntity
     * @return the stored channelParameter
     */
    public static synchronized ChannelParameterEntity createOrUpdate(
            ChannelParameterEntity channelParamererEntity) {
        // Looks up the "_id" column using getId, then copies the stored dbId so the update targets
        // the existing row.
        ChannelParameterEntity channelParameterSaved = getChannelParameterById(channelParamererEntity
                .getId());
        if (channelParameterSaved == null) {
            // Null here when creation failed.
            channelParamererEntity = createIfNotExists(channelParamererEntity);
        } else {
            channelParamererEntity.setDbId(channelParameterSaved.getDbId());
            update(channelParamererEntity);
        }
        return channelParamererEntity;
    }

    /**
     * Deletes an channelparameter
     * 
     * @param mContext
     * @param channelParameterEntity
     * @return number of rows deleted
     */
    public static synchronized int deleteEntity(Context mContext,
            ChannelParameterEntity channelParameterEntity) {
        // The context is unused; the row is chosen by getDbId.
        return deleteByRowId(channelParameterEntity.getDbId());
    }

    /**
     * Deletes an channelparameter by id
     * 
     * @param id
     * @return number of rows deleted
     */
    public static synchronized int deleteByRowId(long id) {
        // This stays 0 when the delete throws.
        int rowsDeleted = 0;
        try {
            rowsDeleted = getParameterDaoInstance().deleteById(id);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method deleteByRowId", e);
        }
        return rowsDeleted;
    }

    /**
     * Delete all rows from channelparameter
     */
    public static synchronized void deleteAllRows() {
        try {
            // Deletes every row that getAllChannelParameters returns, in a single call.
            getParameterDaoInstance().delete(getAllChannelParameters());
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }

    }

    /**
     * Deletes exactly the given entities. Errors are logged and swallowed, so the caller is not
     * told if some rows remain.
     */
    public static synchronized void deleteAll(List<ChannelParameterEntity> list) {
        try {
            getParameterDaoInstance().delete(list);
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAll(list):", ex);
        }
    }

    /**
     * Select ChannelParameter by id
     * 
     * @param channelParameterId Channel Parameter id
     * @return The Channel Parameter
     */
    public static synchronized ChannelParameterEntity getChannelParameterById(
            long channelParameterId) {
        // Null when nothing matches or when any exception is thrown.
        ChannelParameterEntity parameter = null;
        try {
            QueryBuilder<ChannelParameterEntity, Long> queryBuilder = getParameterDaoInstance()
                    .queryBuilder();
            queryBuilder.where().eq("_id", channelParameterId);
            PreparedQuery<ChannelParameterEntity> preparedQuery = queryBuilder.prepare();
            parameter = getParameterDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            DebugLog.e(TAG, "Error in method getChannelParameterByJid", ex);
        }
        return parameter;
    }

    /**
     * 
     * check if exists channelparameter by id
     * 
     * @param id
     * @return
     */
    public static synchronized boolean channelParameterAlreadyExists(long id) {
        ChannelParameterEntity channelParameter = getChannelParameterById(id);
        return (channelParameter != null);
    }

    /**
     * Update channelParameter
     * 
     * @param channelParameterEntity
     * @return number of rows updated
     */
    public static synchronized int update(ChannelParameterEntity channelParameterEntity) {
        // This stays 0 when the update throws.
        int rowsUpdated = 0;
        try {
            rowsUpdated = getParameterDaoInstance().update(channelParameterEntity);
            DebugLog.d(TAG, rowsUpdated + " rows updated");
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method update()", e);
        }
        return rowsUpdated;
    }

    /**
     * Get all channelparameter
     * 
     * @return A channelparameterEntity list
     */
    public static synchronized List<ChannelParameterEntity> getAllChannelParameters() {
        // Null, not an empty list, when the query fails.
        List<ChannelParameterEntity> channelParameters = null;
        try {
            channelParameters = getParameterDaoInstance().queryForAll();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannelParameters()", e);
        }
        return channelParameters;
    }

    /**
     * Get all ChannelParameter of ServiceId
     * 
     * @return A ChannelParameterEntity list
     */
    public static synchronized List<ChannelParameterEntity> getAllChannelParametersByServiceId(
            long serviceId) {
        // Filters on the serviceId column. Null on error, and an empty list when nothing matches.
        List<ChannelParameterEntity> channelParameters = null;
        try {
            channelParameters = getParameterDaoInstance().queryBuilder().where()
                    .eq("serviceId", serviceId).query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannelParameters()", e);
        }
        return channelParameters;
    }
}
