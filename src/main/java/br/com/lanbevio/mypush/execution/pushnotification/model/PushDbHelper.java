/*
 * Persists PushEntity rows through the ORMLite push DAO from the DatabaseOpenHelper singleton,
 * using static synchronized methods that all share this class's lock. Rows carry two identifiers:
 * the generated dbId, which the DAO's update and deleteById match on, and the server id column,
 * which getPushById, deleteEntity and createOrUpdate search. createOrUpdate joins the two by
 * finding the stored row by server id and copying its dbId before updating. Failures are logged
 * and turned into null, 0 or false results rather than exceptions.
 */
package br.com.lanbevio.mypush.execution.pushnotification.model;

import android.content.Context;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.sql.SQLException;
import java.util.List;

public class PushDbHelper {

    private static final String TAG = "PushDbHelper";

    public static synchronized Dao<PushEntity, Long> getPushDaoInstance() {
        return DatabaseOpenHelper.getInstance().getPushDao();
    }

    public static synchronized PushEntity createIfNotExists(PushEntity entity) {
        try {
            entity = getPushDaoInstance().createIfNotExists(entity);

        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", e);
            entity = null;
        }

        return entity;
    }

    /**
     * Inserts when no row has this server id and otherwise overwrites the existing row; returns
     * the entity, or null if the insert failed. The nested calls reenter the same class lock, so
     * no other call on this class runs between the lookup and the write.
     */
    public static synchronized PushEntity createOrUpdate(PushEntity entity) {
        PushEntity dbEntity = PushDbHelper.getPushById(entity.getId());

        if (dbEntity == null) {
            entity = PushDbHelper.createIfNotExists(entity);
        } else {
            // update matches rows by dbId, so without this copy the write would target whatever
            // dbId the incoming entity holds rather than the row found above.
            entity.setDbId(dbEntity.getDbId());
            PushDbHelper.update(entity);
        }

        return entity;
    }

    /**
     * Finds the stored row by server id first and deletes that object; the result is 0 when no row
     * matches or the delete throws.
     */
    public static synchronized int deleteEntity(Context ctx, PushEntity mEntity) {
        int rowsDeleted = 0;

        PushEntity dbEntity = getPushById(mEntity.getId());
        if (dbEntity != null) {
            try {
                rowsDeleted = getPushDaoInstance().delete(dbEntity);
            } catch (SQLException e) {
                DebugLog.e(TAG, "Error in method deleteEntity", e);
            }
        }

        return rowsDeleted;
    }

    /**
     * deleteById matches the generated dbId, not the server id column; the result is 0 on
     * SQLException.
     */
    public static synchronized int deleteByRowId(long id) {
        int rowsDeleted = 0;

        try {
            rowsDeleted = getPushDaoInstance().deleteById(id);

        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method deleteByRowId", e);
        }

        return rowsDeleted;
    }

    public static synchronized void deleteAllRows() {
        try {
            getPushDaoInstance().delete(getAllPushs());
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }
    }


    public static synchronized void deleteAllPushFromChannel(long channelId) {
        try {
            QueryBuilder<PushEntity, Long> builder = getPushDaoInstance().queryBuilder();
            // Selects every row whose channelId equals the argument and deletes that list; any
            // exception, not only SQLException, is logged and swallowed.
            builder.where().eq(PushEntity.COLUMN_CHANNEL_ID, channelId);
            PreparedQuery<PushEntity> query = builder.prepare();

            List<PushEntity> pushs = getPushDaoInstance().query(query);
            getPushDaoInstance().delete(pushs);

        } catch (Exception e) {
            DebugLog.e("MyPush", "Exception deleting pushes from channel: " + e.getMessage());
        }
    }

    public static synchronized PushEntity getPushById(long id) {
        PushEntity push = null;

        try {

            QueryBuilder<PushEntity, Long> builder = getPushDaoInstance().queryBuilder();
            // Matches the server id column, not dbId; queryForFirst gives null when nothing
            // matches, and any exception also leaves null.
            builder.where().eq(PushEntity.COLUMN_ROW_ID, id);
            PreparedQuery<PushEntity> query = builder.prepare();

            push = getPushDaoInstance().queryForFirst(query);

        } catch (Exception e) {
            DebugLog.e(TAG, "Error in method getPushByJid", e);
        }

        return push;
    }

    public static synchronized boolean pushAlreadyExists(long pushId) {
        boolean exists = false;

        // A failed lookup reads as false, the same as a missing row.
        PushEntity push = getPushById(pushId);

        if (push != null) {
            exists = true;
        }

        return exists;
    }

    public static synchronized int update(PushEntity mPushEntity) {
        int rowsUpdated = 0;

        try {
            // The count is 0 when no row has the entity's dbId, and stays 0 on SQLException.
            rowsUpdated = getPushDaoInstance().update(mPushEntity);
            DebugLog.d(TAG, rowsUpdated + " rows updated");

        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method update()", e);
        }

        return rowsUpdated;
    }


    public static synchronized List<PushEntity> getAllPushs() {
        List<PushEntity> pushList = null;
        try {
            // On SQLException the result is null, not an empty list.
            pushList = getPushDaoInstance().queryForAll();

        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllPushs()", e);
        }

        return pushList;
    }


}
