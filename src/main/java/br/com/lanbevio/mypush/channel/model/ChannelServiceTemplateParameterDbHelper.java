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
 * Helper Class
 */
public class ChannelServiceTemplateParameterDbHelper {

    private static final String TAG = "ChannelServiceTemplateParameterDbHelper";

    /**
     * @return ChannelServiceTemplateParameter Dao instance
     */
    public synchronized static Dao<ChannelServiceTemplateParameterEntity, Long> getChannelServiceTemplateParameterDaoInstance() {
        // The DAO comes from the shared DatabaseOpenHelper on each call; this class keeps no
        // reference to it.
        return DatabaseOpenHelper.getInstance().getChannelServiceTemplateParameterDao();
    }

    /**
     * create the data in the database from ChannelServiceTemplateParameter instance if not exists
     *
     * @param entity
     * @return
     */
    public synchronized static ChannelServiceTemplateParameterEntity createIfNotExists(ChannelServiceTemplateParameterEntity entity) {

        try {
            // ORMLite decides existence by the generated dbId and returns the stored row when one
            // exists, instead of inserting.
            return getChannelServiceTemplateParameterDaoInstance().createIfNotExists(entity);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", e);
        }

        // Null signals that the lookup or insert threw.
        return null;
    }

    /**
     * Create or Update Update not exists in Database
     *
     * @param entity
     * @return
     */
    public synchronized static ChannelServiceTemplateParameterEntity createOrUpdate(ChannelServiceTemplateParameterEntity entity) {
        // Matching is on the "_id" column rather than dbId, so an entity carrying only its
        // external id is still found. The lookup and the write run under one class lock, which
        // getChannelServiceTemplateParameterById re-enters.
        ChannelServiceTemplateParameterEntity savedEntity = getChannelServiceTemplateParameterById(entity.getId());
        if (savedEntity == null) {
            // The result is null when the insert fails, and the method then returns null.
            entity = createIfNotExists(entity);
        } else {
            // Updates match on dbId, so it is copied from the stored row first; skipping this
            // would update a different row or none.
            entity.setDbId(savedEntity.getDbId());
            update(entity);
        }

        // In the update branch the argument comes back even if zero rows changed.
        return entity;
    }

    /**
     * delete all the data from the database related to ChannelServiceTemplateParameter
     *
     * @param context
     * @param objectData
     * @return
     */
    public synchronized static int deleteEntity(Context context, ChannelServiceTemplateParameterEntity objectData) {

        ChannelServiceTemplateParameterEntity savedEntity = getChannelServiceTemplateParameterById(objectData.getId());
        return savedEntity == null ? 0 : deleteByRowId(savedEntity.getDbId());
    }

    /**
     * Delete the ChannelServiceTemplateParameter entity from the database by Row ID
     *
     * @param Id
     * @return
     */
    public synchronized static int deleteByRowId(long Id) {
        int rowsDeleted = 0;

        try {
            rowsDeleted = getChannelServiceTemplateParameterDaoInstance().deleteById(Id);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method deleteByRowId", e);
        }

        // This is 0 both when the delete threw and when nothing matched.
        return rowsDeleted;
    }

    /**
     * Delete all rows from ChannelServiceTemplateParameter table
     */
    public synchronized static void deleteAllRows() {
        try {
            // All rows are queried and then deleted as a list, so rows inserted elsewhere in
            // between are kept.
            getChannelServiceTemplateParameterDaoInstance().delete(getAllChannelServiceTemplateParameters());
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }
    }

    /**
     * Delete all CoannelServiceTemplates Parameters from Collection
     *
     * @param parameters
     */
    public synchronized static void deleteAll(List<ChannelServiceTemplateParameterEntity> parameters) {
        try {
            getChannelServiceTemplateParameterDaoInstance().delete(parameters);
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAll(list):", ex);
        }
    }

    /**
     * Get ChannelServiceTemplateParameter By ID
     *
     * @param Id
     * @return ChannelServiceTemplateParameter
     */
    public synchronized static ChannelServiceTemplateParameterEntity getChannelServiceTemplateParameterById(long Id) {
        ChannelServiceTemplateParameterEntity entity = null;
        try {
            //Creates the QueryBuilder instance for the ChannelServiceTemplateParameter class:
            QueryBuilder<ChannelServiceTemplateParameterEntity, Long> queryBuilder =
                    getChannelServiceTemplateParameterDaoInstance().queryBuilder();

            // Filters on the literal "_id", not on COLUMN_ROW_ID, so the two must stay equal. With
            // duplicate ids, queryForFirst returns only one row.
            queryBuilder.where().eq("_id", Id);
            //Returns a prepared statement to be executed:
            PreparedQuery<ChannelServiceTemplateParameterEntity> preparedQuery =
                    queryBuilder.prepare();

            entity = getChannelServiceTemplateParameterDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            // Any exception becomes a null result, which is indistinguishable from "not found".
            DebugLog.e(TAG, "Error in method getChannelTemplateById", ex);
        }
        return entity;
    }

    /**
     * check if ChannelServiceTemplate Parameter already exists
     *
     * @param Id
     * @return boolean
     */
    public synchronized static boolean channelServiceTemplateParameterAlreadyExists(long Id) {
        ChannelServiceTemplateParameterEntity entity = getChannelServiceTemplateParameterById(Id);

        // A failed lookup also returns false.
        return (entity != null);
    }

    /**
     * update the database from fields of ChannelServiceTemplateParameter
     *
     * @param entity
     * @return the Update count
     */
    public synchronized static int update(ChannelServiceTemplateParameterEntity entity) {
        int result = 0;

        try {
            result = getChannelServiceTemplateParameterDaoInstance().update(entity);
            DebugLog.d(TAG, result + " rows updated");
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method update()", e);
        }

        return result;
    }

    /**
     * Method that gets all ChannelServiceTemplateParameter
     *
     * @return List<ChannelServiceTemplateParameter>
     */
    public synchronized static List<ChannelServiceTemplateParameterEntity> getAllChannelServiceTemplateParameters() {
        List<ChannelServiceTemplateParameterEntity> list = null;
        try {
            list = getChannelServiceTemplateParameterDaoInstance().queryForAll();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannelServiceTemplateParameters()", e);
        }

        // Null when the query fails, not an empty list.
        return list;
    }

    /**
     * Method that retrieves all ChannelServiceTemplate Parameters By Service Template Id
     *
     * @param scstId - The Channel Service Template ID
     * @return List<ChannelServiceTemplateParameterEntity>
     */
    public synchronized static List<ChannelServiceTemplateParameterEntity> getAllChannelServiceTemplateParameterByServiceTemplateId(long scstId) {
        List<ChannelServiceTemplateParameterEntity> list = null;
        try {
            // Uses the entity's own constant, so renaming that column keeps this filter in step.
            list = getChannelServiceTemplateParameterDaoInstance().queryBuilder().where().eq(ChannelServiceTemplateParameterEntity.COLUMN_SERVICE_TEMPLATE_ID, scstId).query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannelServiceTemplateParameterByServiceTemplateId()", e);
        }

        return list;
    }

}
