/*
 * Static wrapper around the ORMLite contact DAO held by the shared DatabaseOpenHelper instance,
 * with contacts keyed by a String id. Every method is static synchronized, so they all share one
 * class-level lock, and each fetches the DAO again when it runs. SQL failures are logged through
 * DebugLog and turned into null, zero or nothing instead of being thrown. createOrUpdate looks a
 * contact up by phone first, then either inserts it or updates it.
 */
package br.com.lanbevio.mypush.contact.model;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.sql.SQLException;
import java.util.List;

public class ContactDbHelper
{
    private static final String TAG = "ContactDbHelper";

    private static ContactEntity contactEntity;

    public static synchronized Dao<ContactEntity, String> getContactDaoInstance()
    {
	// Yields null while DatabaseOpenHelper has no instance.
	return (DatabaseOpenHelper.getInstance() != null ? DatabaseOpenHelper.getInstance().getContactDao() : null);
    }

    public static synchronized ContactEntity createIfNotExists(ContactEntity pEntity)
    {
	ContactEntity mCreatedEntity;
	try
	{
	    // ORMLite returns the stored row if one with the same id already exists; otherwise it
	    // inserts pEntity and returns it.
	    mCreatedEntity = getContactDaoInstance().createIfNotExists(pEntity);
	}
	catch (SQLException e)
	{
	    DebugLog.e(TAG, "Error in method createIfNotExists()", e);
	    mCreatedEntity = null;
	}
	return mCreatedEntity;
    }

    public static synchronized ContactEntity createOrUpdate(ContactEntity pEntity)
    {
	// Existence is decided by a query on the phone column. A query error also gives null here, so
	// that case goes down the insert path.
	ContactEntity savedEntity = getContactByPhone(pEntity.getPhone());

	if (savedEntity == null)//doesn't exist
	    pEntity = createIfNotExists(pEntity);
	else
	{
	    // The DAO id type is String and deleteById is given the phone, so phone acts as the row
	    // key; update then targets the matched row.
	    pEntity.setPhone(savedEntity.getPhone());

	    update(pEntity);
	}

	// After an insert this is the stored entity, or null if the insert failed; after an update it
	// is the caller's object whatever the row count.
	return pEntity;
    }

    public static synchronized int deleteEntity(ContactEntity entity)
    {
	return deleteByRowId(entity.getPhone());
    }

    public static synchronized int deleteByRowId(String rowPhone)
    {
	int rowsDeleted = 0;
	try
	{
	    // Returns 0 both when no row has that phone and when an SQLException occurs.
	    rowsDeleted = getContactDaoInstance().deleteById(rowPhone);
	}
	catch (SQLException e)
	{
	    DebugLog.e(TAG, "Error in method deleteByRowId", e);
	}
	return rowsDeleted;
    }

    public static synchronized void deleteAllRows()
    {
	try
	{
	    // Loads every row and deletes them as a collection, rather than issuing one table-wide
	    // delete.
	    getContactDaoInstance().delete(getAllContacts());
	}
	catch (SQLException ex)
	{
	    DebugLog.e(TAG, "Error in method deleteAllRows:", ex);
	}
    }

    public static synchronized ContactEntity getContactByPhone(String contactPhone)
    {
	ContactEntity contact = null;

	try
	{
	    QueryBuilder<ContactEntity, String> queryBuilder = getContactDaoInstance().queryBuilder();

	    // Exact match on the column named phone; queryForFirst yields null when nothing matches.
	    queryBuilder.where().eq("phone", contactPhone);
	    PreparedQuery<ContactEntity> preparedQuery = queryBuilder.prepare();
	    contact = getContactDaoInstance().queryForFirst(preparedQuery);
	}
	catch (Exception ex)
	{
	    DebugLog.e(TAG, "Error in method getContactlByJid", ex);
	}

	return contact;
    }

    public static synchronized boolean contactAlreadyExists(String contactPhone)
    {
	ContactEntity contact = getContactByPhone(contactPhone);
	return (contact != null ? true : false);
    }

    public static synchronized int update(ContactEntity contact)
    {
	int lineAffected;
	try
	{
	    // ORMLite matches the row by id and returns the number of rows changed, 0 if none matched.
	    lineAffected = getContactDaoInstance().update(contact);
	    getContactByPhone(contact.getPhone());
	    DebugLog.d(TAG, lineAffected + " rows updated");
	}
	catch (SQLException e)
	{
	    DebugLog.e(TAG, "Error in method update()", e);
	    lineAffected = 0;
	}
	return lineAffected;
    }

    public static synchronized List<ContactEntity> getAllContacts()
    {
	try
	{
	    return getContactDaoInstance().queryForAll();
	}
	catch (SQLException e)
	{
	    DebugLog.e(TAG, "Error in method getAllContacts()", e);
	    // A failure gives null here, not an empty list.
	    return null;
	}
    }
}
