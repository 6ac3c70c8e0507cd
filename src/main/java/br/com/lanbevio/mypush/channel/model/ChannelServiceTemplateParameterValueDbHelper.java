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
 * Helper Class for ChannelServiceTemplateParameterValue
 */
public class ChannelServiceTemplateParameterValueDbHelper {

    private static final String TAG = "ChannelServiceTemplateParameterValueDbHelper";

    /**
     * @return the Dao instance
     */
    public synchronized static Dao<ChannelServiceTemplateParameterValueEntity, Long> getChannelServiceTemplateParameterValueDaoInstance() {
        // The DAO is taken from the shared DatabaseOpenHelper on every call and is not held by
        // this class.
        return DatabaseOpenHelper.getInstance().getChannelServiceTemplateParameterValueDao();
    }

    /**
     * create the data in the database from ChannelServiceTemplateParameterValue instance if not exists
     *
     * @param entity
     * @return
     */
    public synchronized static ChannelServiceTemplateParameterValueEntity createIfNotExists(ChannelServiceTemplateParameterValueEntity entity) {

        try {
            // ORMLite tests existence by the generated dbId and returns the stored row, rather
            // than inserting, when one is found.
            return getChannelServiceTemplateParameterValueDaoInstance().createIfNotExists(entity);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", e);
        }

        // Null here means the lookup or insert threw, so callers must check for it.
        return null;
    }

    /**
     * Create or Update Update not exists in Database
     *
     * @param entity
     * @return
     */
    public synchronized static ChannelServiceTemplateParameterValueEntity createOrUpdate(ChannelServiceTemplateParameterValueEntity entity) {
        // The lookup uses the "_id" column, not dbId, so an incoming entity holding only its
        // external id is matched. The lookup and the following write happen under one class lock,
        // which getChannelServiceTemplateParameterValueById re-enters.
        ChannelServiceTemplateParameterValueEntity savedEntity = getChannelServiceTemplateParameterValueById(entity.getId());
        if (savedEntity == null) {
            // The result is null if the insert fails, and the method returns that null.
            entity = createIfNotExists(entity);
        } else {
            // The DAO's update matches on dbId, so the stored dbId must be copied over first, or
            // the update reaches another row or none.
            entity.setDbId(savedEntity.getDbId());
            update(entity);
        }

        // In the update branch the argument is returned even when update() changed zero rows.
        return entity;
    }

    /**
     * delete all the data from the database related to ChannelServiceTemplateParameterValue
     *
     * @param context
     * @param objectData
     * @return
     */
    public synchronized static int deleteEntity(Context context, ChannelServiceTemplateParameterValueEntity objectData) {

        return deleteByRowId(objectData.getDbId());
    }

    /**
     * Delete the ChannelServiceTemplateParameterValue entity from the database by Row ID
     *
     * @param Id
     * @return
     */
    public synchronized static int deleteByRowId(long Id) {
        int rowsDeleted = 0;

        try {
            rowsDeleted = getChannelServiceTemplateParameterValueDaoInstance().deleteById(Id);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method deleteByRowId", e);
        }

        // This is 0 after a thrown delete, the same value as when no row matched.
        return rowsDeleted;
    }

    /**
     * Delete all rows from ChannelServiceTemplateValue table
     */
    public synchronized static void deleteAllRows() {
        try {
            // Rows are loaded in full and then deleted as a list, so rows added by other code
            // between the two steps survive.
            getChannelServiceTemplateParameterValueDaoInstance().delete(getAllChannelServiceTemplateParameterValues());
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }
    }

    /**
     * Delete all ChannelServiceTemplates Values from Collection
     *
     * @param values
     */
    public synchronized static void deleteAll(List<ChannelServiceTemplateParameterValueEntity> values) {
        try {
            getChannelServiceTemplateParameterValueDaoInstance().delete(values);
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAll(list):", ex);
        }
    }

    /**
     * Get ChannelServiceTemplateValue By ID
     *
     * @param Id
     * @return ChannelServiceTemplateParameterValue
     */
    public synchronized static ChannelServiceTemplateParameterValueEntity getChannelServiceTemplateParameterValueById(long Id) {
        ChannelServiceTemplateParameterValueEntity entity = null;
        try {
            //Creates the QueryBuilder instance for the ChannelServiceTemplate Value class:
            QueryBuilder<ChannelServiceTemplateParameterValueEntity, Long> queryBuilder =
                    getChannelServiceTemplateParameterValueDaoInstance().queryBuilder();

            // If "_id" values repeat, queryForFirst yields only one matching row.
            queryBuilder.where().eq("_id", Id);
            //Returns a prepared statement to be executed:
            PreparedQuery<ChannelServiceTemplateParameterValueEntity> preparedQuery =
                    queryBuilder.prepare();

            entity = getChannelServiceTemplateParameterValueDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            // Every exception, not only SQLException, is swallowed and yields null, so a failure
            // looks like a missing row.
            DebugLog.e(TAG, "Error in method getChannelTemplateById", ex);
        }
        return entity;
    }

    /**
     * check if ChannelServiceTemplate Value already exists
     *
     * @param Id
     * @return boolean
     */
    public synchronized static boolean channelServiceTemplateParameterValueAlreadyExists(long Id) {
        ChannelServiceTemplateParameterValueEntity entity = getChannelServiceTemplateParameterValueById(Id);

        // False also results when the lookup itself fails.
        return (entity != null);
    }

    /**
     * update the database from fields of ChannelServiceTemplate Value
     *
     * @param entity
     * @return the Update count
     */
    public synchronized static int update(ChannelServiceTemplateParameterValueEntity entity) {
        int result = 0;

        try {
            result = getChannelServiceTemplateParameterValueDaoInstance().update(entity);
            DebugLog.d(TAG, result + " rows updated");
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method update()", e);
        }

        return result;
    }

    /**
     * Method that gets all ChannelServiceTemplateValues
     *
     * @return List<ChannelServiceTemplateParameterValueEntity>
     */
    public synchronized static List<ChannelServiceTemplateParameterValueEntity> getAllChannelServiceTemplateParameterValues() {
        List<ChannelServiceTemplateParameterValueEntity> list = null;
        try {
            list = getChannelServiceTemplateParameterValueDaoInstance().queryForAll();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannelServiceTemplateParameters()", e);
        }

        // Null when the query fails, not an empty list.
        return list;
    }

    /**
     * Method that retrieves all ChannelServiceTemplate Parameter Values By Service Template Parameter Id
     *
     * @param cstpId - The Channel Service Template Parameter ID
     * @return List<ChannelServiceTemplateParameterValueEntity>
     */
    public synchronized static List<ChannelServiceTemplateParameterValueEntity> getAllChannelServiceTemplateParameterValuesByServiceTemplateParameterId(long cstpId) {
        List<ChannelServiceTemplateParameterValueEntity> list = null;
        try {
            // "parameterid" must be spelled exactly as the column declared on
            // ChannelServiceTemplateParameterValueEntity, because the filter is an exact equality
            // match.
            list = getChannelServiceTemplateParameterValueDaoInstance().queryBuilder().where().eq("parameterid", cstpId).query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannelServiceTemplateParameterByServiceTemplateId()", e);
        }

        return list;
    }

}
