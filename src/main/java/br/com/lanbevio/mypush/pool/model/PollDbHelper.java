/*
 * Handles PollEntity rows the same way AlternativeDbHelper handles alternatives. Static methods
 * synchronized on this class fetch the poll DAO from the DatabaseOpenHelper singleton on each
 * call, log any exception and return null, 0 or nothing instead. Lookups use PollEntity's column
 * constants for the application id and the pushId, while update and delete act on the generated
 * dbId. createOrUpdate joins these paths.
 */
package br.com.lanbevio.mypush.pool.model;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.sql.SQLException;
import java.util.List;

public class PollDbHelper {

    private static final String TAG = "PollDbHelper";

    private static synchronized Dao<PollEntity, Long> getPollDaoInstance() {
        return DatabaseOpenHelper.getInstance().getPollDao();
    }

    public synchronized static PollEntity createIfNotExists(PollEntity poll) {
        PollEntity pollEntity = null;
        try {
            pollEntity = getPollDaoInstance().createIfNotExists(poll);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", e);
        }
        return pollEntity;
    }

    /**
     * Holds the class lock across the lookup and the write. A poll with no stored id is inserted
     * and the insert's result is returned, which is null on failure. Otherwise the stored dbId is
     * copied over, for example 5, so that update rewrites row 5 instead of missing it.
     */
    public static synchronized PollEntity createOrUpdate(PollEntity poll) {
        PollEntity pollSaved = getPollById(poll.getId());

        if (pollSaved == null) {
            // poll not saved yet, create it
            poll = createIfNotExists(poll);
        } else {
            // poll already in the database, add the row id
            // to be able to update the same record
            poll.setDbId(pollSaved.getDbId());

            // and update the record
            update(poll);
        }

        return poll;
    }

    public static synchronized int deleteEntity(PollEntity poll) {
        return deleteByRowId(poll.getDbId());
    }

    /**
     * Unboxed when forwarded, so rowId must not be null.
     */
    public static synchronized int deleteEntity(Long rowId) {
        return deleteByRowId(rowId);
    }

    /**
     * Acts on the generated key dbId and returns 0 when nothing matches or the delete throws.
     */
    public static synchronized int deleteByRowId(long rowId) {

        int rowsDeleted = 0;
        try {
            rowsDeleted = getPollDaoInstance().deleteById(rowId);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method deleteByRowId", e);
        }
        return rowsDeleted;
    }

    /**
     * Removes only the rows that getAllPolls returns, passed to the DAO in one delete call.
     */
    public static synchronized void deleteAllRows() {
        try {
            getPollDaoInstance().delete(getAllPolls());
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }
    }

    /**
     * Gives the first row whose application id matches, or null when nothing matches or any
     * exception occurs.
     */
    public synchronized static PollEntity getPollById(long pollId) {
        PollEntity pollEntity = null;
        try {
            QueryBuilder<PollEntity, Long> queryBuilder = getPollDaoInstance().queryBuilder();
            queryBuilder.where().eq(PollEntity.COLUMN_ID, pollId);
            PreparedQuery<PollEntity> preparedQuery = queryBuilder.prepare();
            pollEntity = getPollDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            DebugLog.e(TAG, "Error in method getPollByJid", ex);
        }
        return pollEntity;
    }

    /**
     * Same query shape as getPollById but on the pushId column, so only the first poll with that
     * pushId is returned.
     */
    public synchronized static PollEntity getPollByPushId(long pushId) {
        PollEntity pollEntity = null;
        try {
            QueryBuilder<PollEntity, Long> queryBuilder = getPollDaoInstance().queryBuilder();
            queryBuilder.where().eq(PollEntity.COLUMN_PUSH_ID, pushId);
            PreparedQuery<PollEntity> preparedQuery = queryBuilder.prepare();
            pollEntity = getPollDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            DebugLog.e(TAG, "Error in method getPollByJid", ex);
        }
        return pollEntity;
    }

    /**
     * Relies on getPollById, so a failed query is reported as false.
     */
    public synchronized static boolean pollAlreadyExists(long pollId) {
        PollEntity poll = getPollById(pollId);
        return poll != null;
    }

    /**
     * The DAO matches on dbId, so the entity must already hold the stored row id.
     */
    public static synchronized int update(PollEntity pool) {
        int rowsUpdated = 0;
        try {
            rowsUpdated = getPollDaoInstance().update(pool);
            DebugLog.d(TAG, rowsUpdated + " rows updated");
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method update()", e);
        }
        return rowsUpdated;
    }

    /**
     * Grouping by the id column yields one row per distinct id, and null comes back if the query
     * throws.
     */
    public synchronized static List<PollEntity> getAllPolls() {
        List<PollEntity> pollEntities = null;
        try {
            pollEntities = getPollDaoInstance().queryBuilder()
                    .groupBy(PollEntity.COLUMN_ID).query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllPolls()", e);
        }
        return pollEntities;
    }
}
