/*
 * Gives static, synchronized access to the ORMLite table of ScheduleEntity rows obtained from the
 * shared DatabaseOpenHelper. Each row carries two ids: the local primary key dbId (the "id"
 * column) and the server's scheduleId. createOrUpdate matches incoming schedules by scheduleId and
 * copies the stored dbId over, so the DAO update hits the existing row. The query and write
 * methods log a SQLException and return null or 0, so callers must handle null lists.
 * getAllSchedules orders rows by hours and then minutes, and getNextScheduleToRunToday,
 * printAllSchedules, deleteAllRows and removeAllAlarms all build on it.
 */
package br.com.lanbevio.mypush.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;
import br.com.lanbevio.mypush.receiver.ScheduleBroadCastReceiver;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper used to access the schedule storage.
 */
public class ScheduleDbHelper {
	/**
     * Logging Constants
     */
    private static final String TAG = "ScheduleDbHelper";

    /**
     * Get's and returns the DAO instance for accessing the schedules stored in the DB.
     * @return returns the DAO instance for accessing the schedules stored in the DB.
     */
    private static synchronized Dao<ScheduleEntity, Long> getScheduleDaoInstance() {
        // The DAO is fetched from the shared helper on every call rather than cached here.
        Dao<ScheduleEntity, Long> scheduleDaoInstance = null;
        DatabaseOpenHelper databaseHelper = DatabaseOpenHelper.getInstance();
        scheduleDaoInstance = databaseHelper.getScheduleDao();
        return scheduleDaoInstance;
    }

    /**
     * Persists the schedule, or returns the stored one if it already exists.
     *
     * @param schedule - Schedule object to be persisted
     * @return the stored schedule, or null in case of error
     */
    public static synchronized ScheduleEntity createIfNotExists(ScheduleEntity schedule){
        ScheduleEntity createdSchedule = null;

        try {
        	// ORMLite looks the entity up by its id field and returns the stored row if one
        	// exists; otherwise it inserts the entity.
        	createdSchedule = getScheduleDaoInstance().createIfNotExists(schedule);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method createIfNotExists()", e);
        }

        return createdSchedule;
    }
    
    public static synchronized ScheduleEntity createOrUpdate(ScheduleEntity schedule){
    	// The lookup uses the server scheduleId, because incoming entities do not yet know their
    	// local dbId.
    	ScheduleEntity saved = getScheduleByScheduledId(schedule.getScheduleId());
        if (saved == null)
        	schedule = createIfNotExists(schedule);
        else {
        	// Copying the stored dbId makes the id-based DAO update target the existing row.
        	schedule.setDbId(saved.getDbId());
        	// A stored lastSync wins over the one the caller computed, so re-saving a schedule
        	// already synced today keeps that earlier timestamp.
        	if (saved.getLastSync() != null)
        		schedule.setLastSync(saved.getLastSync());
        	update(schedule);
        }
    	return schedule;
    	
    }
    
    /**
     * Same matching as createOrUpdate, but the caller's lastSync, including null, overwrites the
     * stored one.
     */
    public static synchronized ScheduleEntity createOrUpdateEditSchedule(ScheduleEntity schedule){
    	ScheduleEntity saved = getScheduleByScheduledId(schedule.getScheduleId());
        if (saved == null)
        	schedule = createIfNotExists(schedule);
        else {
        	schedule.setDbId(saved.getDbId());
        	update(schedule);
        }
    	return schedule;
    	
    }
    
    public static synchronized int deleteEntity(Context context, ScheduleEntity schedule){
    	return deleteByRowDbId(schedule.getDbId());
    }

    /**
     * Returns the number of deleted rows: 0 when no row has that dbId or the delete fails.
     */
    public static synchronized int deleteByRowDbId(long scheduleDbId){
        int rowsAffected = 0;
        try {
            rowsAffected = getScheduleDaoInstance().deleteById(scheduleDbId);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method deleteByRowDbId", e);
        }

        return rowsAffected;
    }
    
    public static synchronized void deleteAllRows() {
		try {
			// Deletes exactly the rows loaded by getAllSchedules, as one batch.
			getScheduleDaoInstance().delete(getAllSchedules());
		} catch (SQLException ex) {
			DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
		}
	}
    
    /**
     * Matches the "id" column, which holds the local dbId.
     */
    public static synchronized ScheduleEntity getScheduleByDbId(long scheduleDbId){
    	ScheduleEntity schedule = null;
        try {
            QueryBuilder<ScheduleEntity, Long> queryBuilder = getScheduleDaoInstance().queryBuilder();

            Where<ScheduleEntity,Long> where = queryBuilder.where();
            where.eq("id", scheduleDbId);

            PreparedQuery<ScheduleEntity> preparedQuery = queryBuilder.prepare();
            schedule = getScheduleDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            DebugLog.e(TAG, "Error in method getScheduleByJid", ex);
        }
    	
    	return schedule;
    }
    
    public static synchronized ScheduleEntity getScheduleByScheduledId(long scheduleId){
    	ScheduleEntity schedule = null;
    	DebugLog.e(TAG, "getScheduleByScheduledId");
    	// Every lookup also logs all stored schedules, which costs a second full-table query.
    	printAllSchedules();
        try {
            QueryBuilder<ScheduleEntity, Long> queryBuilder = getScheduleDaoInstance().queryBuilder();

            Where<ScheduleEntity,Long> where = queryBuilder.where();
            where.eq("scheduleId", scheduleId);

            PreparedQuery<ScheduleEntity> preparedQuery = queryBuilder.prepare();
            schedule = getScheduleDaoInstance().queryForFirst(preparedQuery);
        } catch (Exception ex) {
            DebugLog.e(TAG, "Error in method getScheduleByJid", ex);
        }
    	
    	return schedule;
    }
    
    public static synchronized boolean scheduleAlreadyExists(long scheduleDbId){
    	ScheduleEntity schedule = getScheduleByDbId(scheduleDbId);
    	return schedule != null;
    }
    
    public static synchronized int update(ScheduleEntity schedule) {
        int rowsUpdated = 0;
        try {
        	// These flags are computed only for the log line below.
        	Boolean alreadySyncedToday = schedule.alreadySyncedToday();
        	Boolean shouldHaveSyncedToday = schedule.shouldHaveSyncedToday();
			DebugLog.e(TAG, "LastSync: " + schedule.getLastSync() + " AlreadySyncedToday: " + alreadySyncedToday+ " - ShouldHaveSyncedToday: " + shouldHaveSyncedToday);
            // The update matches on dbId and returns 0 if no row has it.
            rowsUpdated = getScheduleDaoInstance().update(schedule);
            DebugLog.e(TAG, "after update");
            printAllSchedules();
            DebugLog.d(TAG, rowsUpdated + " rows updated");
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method update()", e);
        }

        return rowsUpdated;
	}

	/**
	 * Returns the earliest schedule by time that has not synced today but should have. For
	 * example, with 08:00 already synced and 09:30 unsynced and due, it returns the 09:30 row; it
	 * returns null when none qualify or the query fails.
	 */
	public static synchronized ScheduleEntity getNextScheduleToRunToday() {
		List<ScheduleEntity> allSchedules = getAllSchedules();
		if (allSchedules == null) {
			return null;
		}
		for (ScheduleEntity entity : allSchedules) {
			if (entity != null && !entity.alreadySyncedToday() && entity.shouldHaveSyncedToday()) {
				return entity;
			}
		}
		return null;
	}
	
	public static synchronized void printAllSchedules() {
		List<ScheduleEntity> allSchedules = getAllSchedules();
		if (allSchedules == null) {
			return;
		}
		for (ScheduleEntity scheduleEntity : allSchedules) {
			if (scheduleEntity != null) {
				Boolean alreadySyncedToday = scheduleEntity.alreadySyncedToday();
				Boolean shouldHaveSyncedToday = scheduleEntity.shouldHaveSyncedToday();
				DebugLog.e("Schedules",  scheduleEntity.getChannelName() + " - " + scheduleEntity.getParametersString());
				DebugLog.e("Schedules", "AlreadySyncedToday: " + alreadySyncedToday + " - ShouldHaveSyncedToday: " + shouldHaveSyncedToday);
			}
		}
	}
    
    public static synchronized List<ScheduleEntity> getAllSchedules(){
    	List<ScheduleEntity> schedules = null;
    	try {
    	    // Ascending by hour, then minute, e.g. 9:05 before 9:30 before 10:00.
    	    schedules = getScheduleDaoInstance().queryBuilder().orderBy("hours", true).orderBy("minutes", true).query();
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllSchedules()", e);
        }
    	
    	return schedules;
    }
    
    public static synchronized List<ScheduleEntity> getAllSchedulesByTime(int hours, int minutes){
    	List<ScheduleEntity> schedules = null;
    	try {
    		QueryBuilder<ScheduleEntity, Long> queryBuilder = getScheduleDaoInstance().queryBuilder();
    		Where<ScheduleEntity,Long> where = queryBuilder.where();
    		where.eq("hours", hours).and().eq("minutes", minutes);
    		PreparedQuery<ScheduleEntity> preparedQuery = queryBuilder.prepare();
    		
    		schedules = getScheduleDaoInstance().query(preparedQuery);
        } catch (SQLException e) {
            DebugLog.e(TAG, "Error in method getAllSchedulesByTime()", e);
        }
    	
    	return schedules;
    }

	public static synchronized List<ScheduleEntity> getAllByFlag() {
		List<ScheduleEntity> schedules = null;
		try {
			QueryBuilder<ScheduleEntity, Long> queryBuilder = getScheduleDaoInstance().queryBuilder();
			Where<ScheduleEntity,Long> where = queryBuilder.where();
			where.eq("flag", 1);
			
			PreparedQuery<ScheduleEntity> preparedQuery = queryBuilder.prepare();
			
			schedules = getScheduleDaoInstance().query(preparedQuery);
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method getAllSchedulesByFlag()", e);
		}
		
		return schedules;
	}
	
	/**
	 * Rebuilds, for each stored schedule, a PendingIntent with the receiver and (int) dbId as
	 * request code, matching alarms registered that way, and cancels it.
	 */
	public static void removeAllAlarms() {
		List<ScheduleEntity> schedules = getAllSchedules();
		if (schedules != null) {
			for (ScheduleEntity currentSchedule : schedules) {
				Intent intent = new Intent(MyPushApplication.getAppContext(), ScheduleBroadCastReceiver.class);
				intent.putExtra("idRequest", currentSchedule.getDbId());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pintent = PendingIntent.getBroadcast(MyPushApplication.getAppContext(), (int) currentSchedule.getDbId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarm = (AlarmManager) MyPushApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
				alarm.cancel(pintent);
				// Besides removing the alarm, this invalidates the PendingIntent itself.
				pintent.cancel();
			}
		}
	}

}
