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
 * Helper Class for ChannelServiceTemplateEntity
 */
public class ChannelServiceTemplateDbHelper {

    private static final String TAG = "ChannelServiceTemplateDbHelper";

    /**
     * @return the ChannelServiceTemplate Dao Instance
     */
    public synchronized static Dao<ChannelServiceTemplateEntity, Long> getChannelServiceTemplateDaoInstance() {
        return DatabaseOpenHelper.getInstance().getChannelServiceTemplateDao();
    }

    /**
     * create the data in the database from ChannelServiceTemplate instance if not exists
     *
     * @param entity
     * @return
     */
    public synchronized static ChannelServiceTemplateEntity createIfNotExists(ChannelServiceTemplateEntity entity) {

        try {
            // ORMLite checks for an existing row by the generated dbId and, if one exists, returns
            // the stored row rather than inserting.
            return getChannelServiceTemplateDaoInstance().createIfNotExists(entity);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", e);
        }

        // Null means the lookup or insert threw. Callers must check for it.
        return null;
    }

    /**
     * Create or Update Update not exists in Database
     *
     * @param entity
     * @return
     */
    public synchronized static ChannelServiceTemplateEntity createOrUpdate(ChannelServiceTemplateEntity entity) {
        // The match uses the "_id" column, not dbId, so an entity built from outside data with
        // only its id set is still found. The class lock spans both the lookup and the write, and
        // getChannelServiceTemplateById re-enters that same lock.
        ChannelServiceTemplateEntity savedEntity = getChannelServiceTemplateById(entity.getId());
        if (savedEntity == null) {
            // The result is null if the insert fails, and that null is returned to the caller.
            entity = createIfNotExists(entity);
        } else {
            // The DAO updates by dbId, so the stored dbId must be copied onto the entity first, or
            // the update would target the wrong row or no row.
            entity.setDbId(savedEntity.getDbId());
            update(entity);
        }

        // In the update branch the argument is returned even when zero rows were written.
        return entity;
    }

    /**
     * delete all the data from the database related to ChannelServiceTemplate
     *
     * @param context
     * @param objectData
     * @return
     */
    public synchronized static int deleteEntity(Context context, ChannelServiceTemplateEntity objectData) {

        return deleteByRowId(objectData.getDbId());
    }

    /**
     * Delete the ChannelServiceTemplate entity from the database by Row ID
     *
     * @param Id
     * @return
     */
    public synchronized static int deleteByRowId(long Id) {
        int rowsDeleted = 0;

        try {
            rowsDeleted = getChannelServiceTemplateDaoInstance().deleteById(Id);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method deleteByRowId", e);
        }

        // A thrown delete leaves this at 0, indistinguishable from no match.
        return rowsDeleted;
    }

    /**
     * Delete all rows from ChannelServiceTemplate table
     */
    public synchronized static void deleteAllRows() {
        try {
            // Every row is read into memory and then deleted as a list, so rows added by other
            // code between the read and the delete remain.
            getChannelServiceTemplateDaoInstance().delete(getAllChannelServiceTemplates());
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }
    }

    /**
     * Delete all ChannelServiceTemplates from Collection
     *
     * @param templates
     */
    public synchronized static void deleteAll(List<ChannelServiceTemplateEntity> templates) {
        try {
            getChannelServiceTemplateDaoInstance().delete(templates);
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAll(list):", ex);
        }
    }

    /**
     * Get ChannelServiceTemplate By ID
     *
     * @param Id
     * @return ChannelServiceTemplate
     */
    public synchronized static ChannelServiceTemplateEntity getChannelServiceTemplateById(long Id) {
        ChannelServiceTemplateEntity scst = null;
        try {
            //Creates the QueryBuilder instance for the ChannelServiceTemplate class:
            QueryBuilder<ChannelServiceTemplateEntity, Long> queryBuilder =
                    getChannelServiceTemplateDaoInstance().queryBuilder();

            // With duplicate "_id" values, queryForFirst returns only one row.
            queryBuilder.where().eq("_id", Id);
            //Returns a prepared statement to be executed:
            PreparedQuery<ChannelServiceTemplateEntity> preparedQuery =
                    queryBuilder.prepare();

            scst = getChannelServiceTemplateDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            // Every exception type is caught here and turned into null, so a failure reads the
            // same as a missing row.
            DebugLog.e(TAG, "Error in method getChannelTemplateById", ex);
        }
        return scst;
    }

    /**
     * check if ChannelServiceTemplate already exists
     *
     * @param Id
     * @return boolean
     */
    public synchronized static boolean channelServiceTemplateAlreadyExists(long Id) {
        ChannelServiceTemplateEntity scst = getChannelServiceTemplateById(Id);

        // Returns false on lookup failure as well as on absence.
        return (scst != null);
    }

    /**
     * update the database from fields of ChannelServiceTemplate
     *
     * @param scst
     * @return the Update count
     */
    public synchronized static int update(ChannelServiceTemplateEntity scst) {
        int result = 0;

        try {
            result = getChannelServiceTemplateDaoInstance().update(scst);
            DebugLog.d(TAG, result + " rows updated");
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method update()", e);
        }

        return result;
    }

    /**
     * Retrieves all ChannelServiceTemplates
     *
     * @return List<ChannelServiceTemplateEntity>
     */
    public synchronized static List<ChannelServiceTemplateEntity> getAllChannelServiceTemplates() {
        List<ChannelServiceTemplateEntity> list = null;
        try {
            list = getChannelServiceTemplateDaoInstance().queryForAll();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannelServiceTemplates()", e);
        }

        // Null on failure rather than an empty list.
        return list;
    }

    /**
     * Retrieves all ChannelServiceTemplates By ChannelServiceId
     *
     * @param scid
     * @return List<ChannelServiceTemplateEntity>
     */
    public synchronized static List<ChannelServiceTemplateEntity> getAllChannelServiceTemplateByServiceId(long scid) {
        List<ChannelServiceTemplateEntity> list = null;
        try {
            // "channelserviceid" must match the column name declared on
            // ChannelServiceTemplateEntity exactly.
            list = getChannelServiceTemplateDaoInstance().queryBuilder().where().eq("channelserviceid", scid).query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannelServiceTemplateByServiceId()", e);
        }

        return list;
    }

}
