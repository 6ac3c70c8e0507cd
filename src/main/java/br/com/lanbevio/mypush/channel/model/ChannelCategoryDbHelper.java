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
 * Static ORMLite access to Category rows. Every public method is static synchronized, so calls
 * through this class run one at a time under its class lock.
 */
public class ChannelCategoryDbHelper {

	private final static String TAG = "CategoryDbHelper";

	private static synchronized Dao<ChannelCategoryEntity, Long> getChannelCategoryDaoInstance() {
		return DatabaseOpenHelper.getInstance().getCategoryDao();
	}

	/**
	 * Creates a category in database if it does not exist yet
	 * 
	 * @param categoryEntity
	 * @return the stored category, or null on error
	 */
	public static synchronized ChannelCategoryEntity createIfNotExists(ChannelCategoryEntity categoryEntity) {
		// SQL errors are logged and returned as null, so callers must check the result.
		try {
			return getChannelCategoryDaoInstance().createIfNotExists(categoryEntity);
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method createIfNotExists()", e);
			return null;
		}
	}

	/**
	 * Creates or updates category in database
	 * 
	 * @param channelCategoryEntity
	 * @return the stored category
	 */
	public static synchronized ChannelCategoryEntity createOrUpdate(ChannelCategoryEntity channelCategoryEntity) {
		// The lookup uses the same id that may be written. When a row exists, copying its id back
		// keeps the update aimed at that row.
		ChannelCategoryEntity categoryEntitySaved = getCategoryById(channelCategoryEntity.get_id());
		if (categoryEntitySaved == null) {
			// The result becomes null here when creation fails.
			channelCategoryEntity = createIfNotExists(channelCategoryEntity);
		} else {
			channelCategoryEntity.set_id(categoryEntitySaved.get_id());
			update(channelCategoryEntity);
		}
		return channelCategoryEntity;
	}

	/**
	 * Deletes an category in database
	 * 
	 * @param contet
	 * @param categoryEntity
	 * @return number of rows deleted
	 */
	public static synchronized int deleteEntity(Context contet, ChannelCategoryEntity categoryEntity) {
		// The context is unused; the row is chosen by the entity's id.
		return deleteByRowId(categoryEntity.get_id());
	}

	/**
	 * Deletes an category by id
	 * 
	 * @param id
	 * @return number of rows deleted
	 */
	public static synchronized int deleteByRowId(long id) {
		// This stays 0 when the delete throws, so 0 means either no matching row or an error.
		int rowsDeleted = 0;
		try {
			rowsDeleted = getChannelCategoryDaoInstance().deleteById(id);
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method deleteByRowId", e);
		}
		return rowsDeleted;
	}

	/**
	 * Delete all rows from category
	 */
	public static synchronized void deleteAllRows() {
		try {
			// Deletes, in one batch call, the rows that getAllCategory lists.
			getChannelCategoryDaoInstance().delete(getAllCategory());
		} catch (SQLException ex) {
			DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
		}

	}

	/**
	 * Select Category by id
	 * 
	 * @param id
	 * @return Category
	 */
	public static synchronized ChannelCategoryEntity getCategoryById(long id) {
		// Null when no row matches, and also when any exception is thrown, not only SQLException.
		ChannelCategoryEntity category = null;
		try {
			QueryBuilder<ChannelCategoryEntity, Long> queryBuilder = getChannelCategoryDaoInstance().queryBuilder();
			queryBuilder.where().eq(ChannelCategoryEntity.COLUMN_ROW_ID, id);
			PreparedQuery<ChannelCategoryEntity> preparedQuery = queryBuilder.prepare();
			category = getChannelCategoryDaoInstance().queryForFirst(preparedQuery);
		} catch (Exception ex) {
			DebugLog.e(TAG, "Error in method getCategoryByJid", ex);
		}
		return category;
	}

	/**
	 * 
	 * check if exists category by id
	 * 
	 * @param id
	 * @return
	 */
	public static synchronized boolean categoryAlreadyExists(long id) {
		ChannelCategoryEntity categoryEntity = getCategoryById(id);
		return (categoryEntity != null);
	}

	/**
	 * Update category
	 * 
	 * @param categoryEntity
	 * @return number of rows updated
	 */
	public static synchronized int update(ChannelCategoryEntity categoryEntity) {
		int rowsUpdated = 0;
		try {
			rowsUpdated = getChannelCategoryDaoInstance().update(categoryEntity);
			DebugLog.d(TAG, rowsUpdated + " rows updated");
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method update()", e);
		}
		return rowsUpdated;
	}

	/**
	 * Get all categories
	 * 
	 * @return A category list
	 */
	public static synchronized List<ChannelCategoryEntity> getAllCategory() {
		// Null, not an empty list, when the query fails.
		List<ChannelCategoryEntity> categories = null;
		try {
			categories = getChannelCategoryDaoInstance().queryForAll();
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method getAllCategory()", e);
		}
		return categories;
	}

}
