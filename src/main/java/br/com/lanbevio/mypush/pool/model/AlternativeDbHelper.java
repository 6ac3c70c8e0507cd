/*
 * Wraps the ORMLite DAO for AlternativeEntity rows in static methods that are synchronized on this
 * class, and turns SQL failures into log lines plus neutral return values: null, 0 or nothing.
 * Each call fetches the DAO afresh from the DatabaseOpenHelper singleton, so that helper must be
 * ready before any method here runs. Lookups go by the application-level "id" and "pollId"
 * columns, while update and delete go by the generated key dbId. createOrUpdate links the two by
 * copying the stored dbId onto the incoming entity before it updates.
 */
package br.com.lanbevio.mypush.pool.model;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.sql.SQLException;
import java.util.List;

public class AlternativeDbHelper {

    private static final String TAG = "AlternativeDbHelper";

    /**
     * Nothing is cached here, so every call uses whatever DAO the open helper currently hands out.
     */
    private static synchronized Dao<AlternativeEntity, Long> getAlternativeDaoInstance() {
        return DatabaseOpenHelper.getInstance().getAlternativeDao();
    }

    /**
     * Returns what the DAO's createIfNotExists returns, or null when it throws SQLException, so
     * callers must treat null as a failed insert.
     */
    public synchronized static AlternativeEntity createIfNotExists(AlternativeEntity alternative) {
        AlternativeEntity alternativeEntity = null;
        try {
            alternativeEntity = getAlternativeDaoInstance().createIfNotExists(alternative);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", e);
        }
        return alternativeEntity;
    }

    /**
     * All methods here lock the same class object, so the lookup and the write below run as one
     * step for other callers of this helper, and the nested calls simply re-enter the lock.
     * Example: an alternative with id 7 already stored at dbId 3 is given dbId 3 and written over
     * that row.
     */
    public static synchronized AlternativeEntity createOrUpdate(AlternativeEntity alternative) {
        AlternativeEntity alternativeSaved = getAlternativeById(alternative.getId());

        if (alternativeSaved == null) {
            // alternative not saved yet, create it
            alternative = createIfNotExists(alternative);
        } else {
            // alternative already in the database, add the row id
            // to be able to update the same record
            alternative.setDbId(alternativeSaved.getDbId());

            // and update the record
            update(alternative);
        }

        // On the create path the result of createIfNotExists has replaced the argument, so null
        // comes back if the insert failed; on the update path the argument comes back even when
        // update changed no row.
        return alternative;
    }

    public static synchronized int deleteEntity(AlternativeEntity alternative) {
        return deleteByRowId(alternative.getDbId());
    }

    /**
     * The Long is unboxed when passed on, so rowId must not be null.
     */
    public static synchronized int deleteEntity(Long rowId) {
        return deleteByRowId(rowId);
    }

    /**
     * Deletes by the DAO key dbId, not by the application id, and returns 0 both when no row
     * matches and when the delete throws.
     */
    public static synchronized int deleteByRowId(long rowId) {

        int rowsDeleted = 0;
        try {
            rowsDeleted = getAlternativeDaoInstance().deleteById(rowId);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method deleteByRowId", e);
        }
        return rowsDeleted;
    }

    /**
     * Deletes in a single DAO call exactly the entities that getAllAlternatives loads.
     */
    public static synchronized void deleteAllRows() {
        try {
            getAlternativeDaoInstance().delete(getAllAlternatives());
        } catch (SQLException ex) {
            DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
        }
    }

    /**
     * Matches the application "id" column and returns the first row found, or null when nothing
     * matches or any exception is thrown.
     */
    public synchronized static AlternativeEntity getAlternativeById(long alternativeId) {
        AlternativeEntity alternativeEntity = null;
        try {
            QueryBuilder<AlternativeEntity, Long> queryBuilder = getAlternativeDaoInstance().queryBuilder();
            queryBuilder.where().eq("id", alternativeId);
            PreparedQuery<AlternativeEntity> preparedQuery = queryBuilder.prepare();
            alternativeEntity = getAlternativeDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            DebugLog.e(TAG, "Error in method getAlternativeByJid", ex);
        }
        return alternativeEntity;
    }

    /**
     * An empty list means no row has this pollId, while null means the query failed.
     */
    public synchronized static List<AlternativeEntity> getAlternativeByPollId(long pollId) {
        List<AlternativeEntity> alternativeEntity = null;
        try {
            QueryBuilder<AlternativeEntity, Long> queryBuilder = getAlternativeDaoInstance().queryBuilder();
            queryBuilder.where().eq("pollId", pollId);
            PreparedQuery<AlternativeEntity> preparedQuery = queryBuilder.prepare();
            alternativeEntity = getAlternativeDaoInstance().query(preparedQuery);
        } catch (Exception ex) {
            DebugLog.e(TAG, "Error in method getAlternativeByJid", ex);
        }
        return alternativeEntity;
    }

    /**
     * Built on getAlternativeById, so a failed query also reads as "does not exist".
     */
    public synchronized static boolean alternativeAlreadyExists(long alternativeId) {
        AlternativeEntity alternative = getAlternativeById(alternativeId);
        return alternative != null;
    }

    /**
     * The DAO finds the row by dbId, so the entity must carry the stored row id, which
     * createOrUpdate sets before calling here.
     */
    public static synchronized int update(AlternativeEntity alternative) {
        int rowsUpdated = 0;
        try {
            rowsUpdated = getAlternativeDaoInstance().update(alternative);
            DebugLog.d(TAG, rowsUpdated + " rows updated");
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method update()", e);
        }
        return rowsUpdated;
    }

    /**
     * Grouping by "id" gives one row per distinct id value, so rows that share an id are not all
     * returned, and null comes back on SQLException.
     */
    public synchronized static List<AlternativeEntity> getAllAlternatives() {
        List<AlternativeEntity> alternatives = null;
        try {
            alternatives = getAlternativeDaoInstance().queryBuilder()
                    .groupBy("id").query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllAlternatives()", e);
        }
        return alternatives;
    }
}
