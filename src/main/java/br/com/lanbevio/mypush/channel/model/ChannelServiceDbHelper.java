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
 * Helper Class of Service
 */
public class ChannelServiceDbHelper {

    /**
     * DebugLog entries from every method below carry this tag.
     */
    private static final String TAG = "ServiceDbHelper";

    /**
     * @return the Service Dao Instance
     */
    public synchronized static Dao<ChannelServiceEntity, Long> getServiceDaoInstance() {
        // The DAO is fetched from the shared DatabaseOpenHelper on every call and is not cached
        // here.
        return DatabaseOpenHelper.getInstance().getServiceDao();
    }

    /**
     * create the data in the database from Service instance if not exists
     *
     * @param entity
     * @return
     */
    public synchronized static ChannelServiceEntity createIfNotExists(ChannelServiceEntity entity) {

        try {
            // ORMLite looks for an existing row by the entity's id field (the generated dbId) and,
            // if it finds one, returns that stored row instead of inserting.
            return getServiceDaoInstance().createIfNotExists(entity);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", e);
        }

        // Null is returned only when the lookup or insert threw, so callers must null-check the
        // result.
        return null;
    }

    /**
     * Create or Update Update not exists in Database
     *
     * @param entity
     * @return
     */
    public synchronized static ChannelServiceEntity createOrUpdate(ChannelServiceEntity entity) {
        // The lookup matches the "_id" column, not the generated dbId, so an incoming entity that
        // has only its id set can still be matched. The class lock is held from the lookup through
        // the write, so other calls to this helper cannot interleave; getServiceById re-enters the
        // same lock.
        ChannelServiceEntity savedEntity = getServiceById(entity.getId());
        if (savedEntity == null) {
            // This becomes null if the insert fails, and that null is what the method returns.
            entity = createIfNotExists(entity);
        } else {
            // DAO updates match on the generated dbId, so the stored dbId is copied over first;
            // without it the update would hit a different row or none.
            entity.setDbId(savedEntity.getDbId());
            update(entity);
        }

        // In the update branch the argument is returned even if update() wrote zero rows.
        return entity;
    }

    /**
     * delete all the data from the database related to Service
     *
     * @param context
     * @param objectData
     * @return
     */
    public synchronized static int deleteEntity(Context context, ChannelServiceEntity objectData) {

        return deleteByRowId(objectData.getDbId());
    }

    /**
     * Delete the Service entity from the database by Row ID
     *
     * @param id
     * @return
     */
    public synchronized static int deleteByRowId(long id) {
        int rowsDeleted = 0;

        try {
            rowsDeleted = getServiceDaoInstance().deleteById(id);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method deleteByRowId", e);
        }

        // Stays 0 when the delete throws, the same as when no row matched.
        return rowsDeleted;
    }

    /**
     * Delete all rows from Services table
     */
    public synchronized static void deleteAllRows() {
        try {
            // All rows are loaded into memory and that list is then deleted, so rows inserted
            // through other code between the two steps survive.
            getServiceDaoInstance().delete(getAllServices());
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }
    }

    /**
     * Delete all services from Collection
     *
     * @param services
     */
    public synchronized static void deleteAll(List<ChannelServiceEntity> services) {
        try {
            getServiceDaoInstance().delete(services);
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAll(list):", ex);
        }
    }

    /**
     * Get Service By ChannelService ID
     *
     * @param id
     * @return Service
     */
    public synchronized static ChannelServiceEntity getServiceById(long id) {
        ChannelServiceEntity entity = null;
        try {
            //Creates the QueryBuilder instance for the Service class:
            QueryBuilder<ChannelServiceEntity, Long> queryBuilder = getServiceDaoInstance().queryBuilder();

            // If several rows share one "_id" value, queryForFirst below returns only one of them.
            queryBuilder.where().eq("_id", id);
            //Returns a prepared statement to be executed:
            PreparedQuery<ChannelServiceEntity> preparedQuery = queryBuilder.prepare();

            entity = getServiceDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            // Any exception, not just SQLException, is logged and ends as null, which looks the
            // same as "not found".
            DebugLog.e(TAG, "Error in method getServiceByJid", ex);
        }
        return entity;
    }

    /**
     * check if Service already exists
     *
     * @param id
     * @return boolean
     */
    public synchronized static boolean serviceAlreadyExists(long id) {
        ChannelServiceEntity entity = getServiceById(id);

        // A failed lookup also yields false.
        return (entity != null);
    }

    /**
     * update the database from fields of Service
     *
     * @param service
     * @return the Update count
     */
    public synchronized static int update(ChannelServiceEntity service) {
        int result = 0;

        try {
            result = getServiceDaoInstance().update(service);
            DebugLog.d(TAG, result + " rows updated");
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method update()", e);
        }

        return result;
    }

    /**
     * Method that gets all services
     *
     * @return List<ChannelServiceEntity>
     */
    public synchronized static List<ChannelServiceEntity> getAllServices() {
        List<ChannelServiceEntity> list = null;
        try {
            list = getServiceDaoInstance().queryForAll();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllServices()", e);
        }

        // On failure this is null, not an empty list.
        return list;
    }

    /**
     * Method that retrieves all services from a specified Channel
     *
     * @param channelId - The Channel ID
     * @return List<ChannelServiceEntity>
     */
    public synchronized static List<ChannelServiceEntity> getAllServicesByChannelId(long channelId) {
        List<ChannelServiceEntity> list = null;
        try {
            // "channelId" must equal the column name declared on ChannelServiceEntity. The match
            // is exact equality.
            list = getServiceDaoInstance().queryBuilder().where().eq("channelId", channelId).query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllChannelParameters()", e);
        }

        return list;
    }

}
