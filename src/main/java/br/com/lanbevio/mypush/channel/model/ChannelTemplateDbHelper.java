/*
 * Stores and reads ChannelServiceTemplateEntity rows through the ORMLite DAO taken from the
 * DatabaseOpenHelper singleton. Every method is static synchronized on this class, so calls are
 * serialized. Nested calls, such as createOrUpdate calling getChannelTemplateById, still proceed
 * because Java monitors are reentrant. SQL failures are logged and reported as null, 0 or false,
 * or not at all for deleteAllRows, so a null or 0 may mean either a miss or an error.
 */
package br.com.lanbevio.mypush.channel.model;

import android.content.Context;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.sql.SQLException;
import java.util.List;

public class ChannelTemplateDbHelper {
	private static final String TAG = "ChannelTemplateDbHelper";

	/**
	 * Retorna instancia para acessar o banco de dados para a entidade
	 * correspondente
	 **/
	public static synchronized Dao<ChannelServiceTemplateEntity, Long> getChannelServiceTemplateDaoInstance() {
		return DatabaseOpenHelper.getInstance().getChannelServiceTemplateDao();
	}

	/**
	 * createIfNotExists
	 **/
	public static synchronized ChannelServiceTemplateEntity createIfNotExists(ChannelServiceTemplateEntity entity) {
		try {
			return getChannelServiceTemplateDaoInstance().createIfNotExists(entity);
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method createIfNotExists()", e);
			return null;
		}
	}

	/**
	 * createOrUpdate
	 **/
	public static synchronized ChannelServiceTemplateEntity createOrUpdate(ChannelServiceTemplateEntity entity) {

		ChannelServiceTemplateEntity r;
		// Looks up by the _id column, not by the generated dbId. A lookup that throws also yields
		// null here, which sends the entity down the create path.
		final ChannelServiceTemplateEntity savedEntity = getChannelTemplateById(entity.getId());

		if (savedEntity == null) {
			r = createIfNotExists(entity);
		} else {

			// We can't set the row _id from server as the database ID, so we
			// set db from the save entity instead.
			entity.setDbId(savedEntity.getDbId());
			update(entity);
			// The row count from update is not checked, so the caller receives the entity whether
			// or not a row changed.
			r = entity;
		}

		return r;
	}

	/**
	 * delete entity
	 */
	public static synchronized int deleteEntity(final Context context, final ChannelServiceTemplateEntity entity) {
		// Deletes by the generated dbId, so the entity must come from a saved or loaded row for
		// the key to match anything.
		return deleteByRowId(entity.getDbId());
	}

	/**
	 * delete entity by row _id
	 */
	public static synchronized int deleteByRowId(final long id) {
		int result = 0;
		try {
			// deleteById matches the DAO's primary key, which deleteEntity fills from dbId. The
			// result is the number of rows removed, and 0 on error or when nothing matches.
			result = getChannelServiceTemplateDaoInstance().deleteById(id);
		} catch (SQLException ex) {
			DebugLog.e(TAG, "Error in method deleteByRowId", ex);
		}
		return result;
	}

	/**
	 * Deletar todas linhas
	 **/
	public static synchronized void deleteAllRows() {
		try {
			// Loads every row first and hands that list to the DAO's collection delete, so the
			// work grows with table size.
			getChannelServiceTemplateDaoInstance().delete(getAllChannelTemplates());
		} catch (SQLException ex) {
			DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
		}
	}

	/**
	 * Obtem um ChannelServiceTemplate pelo seu id
	 **/
	public static synchronized ChannelServiceTemplateEntity getChannelTemplateById(long channelTemplateId) {
		ChannelServiceTemplateEntity template = null;
		try {
			QueryBuilder<ChannelServiceTemplateEntity, Long> queryBuilder = getChannelServiceTemplateDaoInstance().queryBuilder();
			// queryForFirst returns the first matching row or null. The catch below takes any
			// Exception, wider than the SQLException caught elsewhere in this class.
			queryBuilder.where().eq("_id", channelTemplateId);
			PreparedQuery<ChannelServiceTemplateEntity> preparedQuery = queryBuilder.prepare();
			template = getChannelServiceTemplateDaoInstance().queryForFirst(preparedQuery);
		} catch (Exception ex) {
			DebugLog.e(TAG, "Error in method getChannelTemplateById", ex);
		}
		return template;
	}

	/**
	 * Verifica se uma entidade ChannelTemplate com o determinado
	 * channelTemplateId ja existe no banco;
	 **/
	public static synchronized boolean channelTemplateAlreadyExists(final long channelTemplateId) {
		boolean r = false;
		final ChannelServiceTemplateEntity channelTemplate = getChannelTemplateById(channelTemplateId);
		if (channelTemplate != null)
			r = true;

		return r;
	}

	/**
	 * update
	 **/
	public static synchronized int update(final ChannelServiceTemplateEntity channelTemplate) {
		try {
			// ORMLite's update matches on the entity's id field and writes all mapped columns. A
			// result of 0 means no row had that id or the call failed.
			final int result = getChannelServiceTemplateDaoInstance().update(channelTemplate);
			DebugLog.d(TAG, result + " rows updated");
			return result;
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method update()", e);
			return 0;
		}
	}

	/**
	 * Busca todos os channels templates
	 **/
	public static synchronized List<ChannelServiceTemplateEntity> getAllChannelTemplates() {
		try {
			return getChannelServiceTemplateDaoInstance().queryForAll();
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method getAllChannelTemplates()", e);
			// Null signals an error; an empty table gives an empty list instead.
			return null;
		}
	}

	/**
	 * Busca todos os channels templates de um serviço
	 **/
	public static synchronized List<ChannelServiceTemplateEntity> getAllChannelTemplateByServiceId(long serviceId) {
		try {
			// Filters on the channelserviceid column; null again means the query failed.
			return getChannelServiceTemplateDaoInstance().queryBuilder().where().eq("channelserviceid", serviceId)
					.query();
		} catch (SQLException e) {
			DebugLog.e(TAG, "Error in method getAllChannelTemplateByServiceId()", e);
			return null;
		}
	}
}
