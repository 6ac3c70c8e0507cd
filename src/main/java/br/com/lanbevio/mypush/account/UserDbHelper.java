/*
 * Wraps the ORMLite user DAO from DatabaseOpenHelper in static synchronized methods and caches the
 * first stored row in currentUser. Every write clears that cache, so the next getUser() reads the
 * database again. The table is treated as holding one user: createOrUpdate overwrites the existing
 * row or inserts one when none exists. SQL errors are logged and become null, 0 or false results.
 */
package br.com.lanbevio.mypush.account;

import android.text.TextUtils;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.sql.SQLException;
import java.util.List;

public class UserDbHelper {

	private static final String TAG = "UserDbHelper";
	/**
	 * The cached first user row; null means getUser() must query the database.
	 */
	private static UserEntity currentUser;

	/**
	 * Returns null when DatabaseOpenHelper has no instance yet.
	 */
	public static synchronized Dao<UserEntity, Long> getUserDaoInstance() {
		if (DatabaseOpenHelper.getInstance() != null) {
			return DatabaseOpenHelper.getInstance().getUserDao();
		}
		return null;
	}

	public static synchronized UserEntity createIfNotExists(UserEntity entity) {

		currentUser = null;
		
		UserEntity result = null;

		try {
			result = getUserDaoInstance().createIfNotExists(entity);
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method createIfNotExists()", e);
		}

		return result;
	}

	public static synchronized UserEntity createOrUpdate(UserEntity entity) {
		
		currentUser = null;

		// The cache was just cleared, so getUser() reads the row from the database.
		UserEntity userInDb = getUser();
		
		if(userInDb == null) {
			entity = createIfNotExists(entity);
		} else {
			// The stored row's db id is copied onto the entity so update() writes over that row
			// instead of adding a second one.
			entity.setDbId(userInDb.getDbId());
			update(entity);
		}
		
		return entity;
	}
	
	public static synchronized UserEntity createOrUpdateCredentials(String userName, String password, String authToken) {

		currentUser = null;

		UserEntity userEntity = getUser();
		if(userEntity == null)
			userEntity = new UserEntity();
		userEntity.setUserName(userName);
		userEntity.setPassword(password);
		userEntity.setToken(authToken);
		// The user counts as logged in only when a token is present; a null or empty token stores
		// the credentials as logged out.
		userEntity.setLoggedIn(!TextUtils.isEmpty(authToken)); 

		return createOrUpdate(userEntity);
		
	}

	public static synchronized int deleteEntity(UserEntity entity) {
		currentUser = null;
		// Rows are deleted by their database row id, not by the server user id.
		return deleteByRowId(entity.getDbId());
	}

	public static synchronized int deleteByRowId(long rowId) {
		currentUser = null;
		int result = 0;
		try {
			result = getUserDaoInstance().deleteById(rowId);
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method deleteByRowId", e);
		}
		return result;
	}

	public static synchronized void deleteAllRows() {
		currentUser = null;
		try {
			// Deletes exactly the rows that getAllUsers() returns at this moment.
			getUserDaoInstance().delete(getAllUsers());
		} catch (SQLException ex) {
			DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
		}
	}

	/**
	 * Returns the cached user, loading the first stored user when nothing is cached.
	 */
	public static UserEntity getUser() {
		
		// A cached user is returned without touching the database. The unfiltered query below
		// yields the first row, or null on an empty table, and a null leaves the cache empty so
		// the next call queries again.
		if (currentUser != null) {
			return currentUser;
		}
		
		try {
			QueryBuilder<UserEntity, Long> builder = getUserDaoInstance().queryBuilder();
			PreparedQuery<UserEntity> query = builder.prepare();
			currentUser = getUserDaoInstance().queryForFirst(query);
		} catch (Exception ex) {
			DebugLog.e(TAG, "Error in method getUser", ex);
		}
		
		return currentUser;
	}

	public static synchronized UserEntity getUserById(long id) {
		UserEntity user = null;
		try {
			QueryBuilder<UserEntity, Long> builder;
			builder = getUserDaoInstance().queryBuilder();
			// Filters on the "id" column, the server user id set from the profile, which differs
			// from the db row id.
			builder.where().eq("id", id);
			PreparedQuery<UserEntity> query = builder.prepare();
			user = getUserDaoInstance().queryForFirst(query);
		} catch (Exception ex) {
			DebugLog.e(TAG, "Error in method getUserByJid", ex);
		}
		return user;
	}

	public static synchronized boolean userAlreadyExists(long id) {
		UserEntity user = getUserById(id);
		return user != null;
	}

	public static synchronized int update(UserEntity entity) {
		currentUser = null;
		int result = 0;
		try {
			// The result is the number of rows ORMLite updated, and it stays 0 when an error is
			// caught.
			result = getUserDaoInstance().update(entity);
			DebugLog.d(TAG, result + " rows updated");
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method update()", e);
		}
		return result;
	}

	public static synchronized boolean updatePhone(String phone) {
		boolean success;
		try {
			// Any exception, including when no user is stored, is caught and reported as false.
			UserEntity user = getUser();
			user.setPhone(phone);
			createOrUpdate(user);
			DebugLog.e(TAG, "User phone updated!");
			success = true;

		} catch (Exception e) {
			DebugLog.e(TAG, "Error in method updatePhone()", e);
			success = false;
		}
		return success;
	}

	public static synchronized List<UserEntity> getAllUsers() {
		List<UserEntity> allUsers = null;

		try {
			// Gives null, not an empty list, when the query fails.
			allUsers = getUserDaoInstance().queryForAll();
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method getAllUsers()", e);
		}

		return allUsers;
	}

}
