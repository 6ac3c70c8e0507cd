/*
 * Applies the same DAO-wrapper pattern to UserFeed rows. Each method is static synchronized on
 * this class's lock, fetches the DAO from the DatabaseOpenHelper singleton, and logs and swallows
 * failures so callers get null or 0. Lookups and deletes all key on the generated row id exposed
 * by getId().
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

public class UserFeedDbHelper {

    private static final String TAG = "UserFeedDbHelper";

    public static synchronized Dao<UserFeedEntity, Long> getUserFeedDaoInstance() {
        return DatabaseOpenHelper.getInstance().getUserFeedDao();
    }

    public static synchronized UserFeedEntity createIfNotExists(UserFeedEntity userFeedEntity) {
        UserFeedEntity createdEntity = null;
        try {
            Dao<UserFeedEntity, Long> dao = getUserFeedDaoInstance();
            createdEntity = dao.createIfNotExists(userFeedEntity);
        } catch (SQLException exception) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", exception);
        }
        return createdEntity;
    }

    /**
     * Inserts through createIfNotExists when no row has the entity's id, and otherwise updates in
     * place. Copying the stored id back leaves the value unchanged, because the lookup used that
     * same id.
     */
    public static synchronized UserFeedEntity createOrUpdate(UserFeedEntity userFeedEntity) {

        UserFeedEntity savedEntity = getUserFeedById(userFeedEntity.getId());

        if ((savedEntity == null)) {
            userFeedEntity = createIfNotExists(userFeedEntity);
        } else {
            userFeedEntity.setId(savedEntity.getId());
            update(userFeedEntity);
        }

        return userFeedEntity;
    }

    /**
     * Deletes by the entity's generated id through deleteByRowId.
     */
    public static synchronized int deleteEntity(Context context, UserFeedEntity userFeedEntity) {
        return UserFeedDbHelper.deleteByRowId(userFeedEntity.getId());
    }

    /**
     * Returns the number of rows removed by primary key, or 0 when none matched or the delete
     * failed.
     */
    public static synchronized int deleteByRowId(long userFeedDbId) {

        int rowsAffected = 0;

        try {
            Dao<UserFeedEntity, Long> dao = getUserFeedDaoInstance();

            rowsAffected = dao.deleteById(userFeedDbId);

        } catch (SQLException exception) {
            DebugLog.e(TAG, "Error in method deleteByRowId", exception);
        }

        return rowsAffected;
    }

    /**
     * Reads all rows, then deletes that list in one DAO call.
     */
    public static synchronized void deleteAllRows() {
        try {
            List<UserFeedEntity> userFeeds = UserFeedDbHelper.getAllUserFeeds();

            Dao<UserFeedEntity, Long> dao = getUserFeedDaoInstance();

            dao.delete(userFeeds);
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }
    }

    /**
     * COLUMN_ROW_ID is the generated primary key column, so this is a primary-key lookup. It
     * returns null when no row matches or on any exception.
     */
    public static synchronized UserFeedEntity getUserFeedById(long userFeedId) {
        UserFeedEntity userFeed = null;
        try {

            QueryBuilder<UserFeedEntity, Long> queryBuilder = getUserFeedDaoInstance().queryBuilder();
            queryBuilder.where().eq(UserFeedEntity.COLUMN_ROW_ID, userFeedId);
            PreparedQuery<UserFeedEntity> preparedQuery = queryBuilder.prepare();

            userFeed = getUserFeedDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            DebugLog.e(TAG, "Error in method getUserFeedByJid", ex);
        }

        return userFeed;
    }


    /**
     * True only when getUserFeedById finds a row, so a failed lookup also reports false.
     */
    public static synchronized boolean userFeedAlreadyExists(long userFeedId) {

        boolean userFeedExists = false;

        UserFeedEntity userFeed = UserFeedDbHelper.getUserFeedById(userFeedId);

        if (userFeed != null) {
            userFeedExists = true;
        }

        return userFeedExists;
    }

    /**
     * Writes all fields to the row with the entity's id and returns the count, or 0 on error.
     */
    public static synchronized int update(UserFeedEntity userFeed) {
        int updatedRows = 0;
        try {
            Dao<UserFeedEntity, Long> dao = getUserFeedDaoInstance();
            updatedRows = dao.update(userFeed);
            DebugLog.d(TAG, updatedRows + " rows updated");
        } catch (SQLException exception) {
            DebugLog.e(TAG, "Error in method update()", exception);
        }

        return updatedRows;
    }

    /**
     * Returns null rather than an empty list if the query fails.
     */
    public static synchronized List<UserFeedEntity> getAllUserFeeds() {
        List<UserFeedEntity> list = null;
        try {
            Dao<UserFeedEntity, Long> userFeedDao = getUserFeedDaoInstance();
            list = userFeedDao.queryForAll();
        } catch (SQLException exception) {
            DebugLog.e(TAG, "Error in method getAllUserFeeds()", exception);
        }

        return list;
    }

}
