/*
 * Mirrors the server's view of a user's contacts and contact groups into the Android contacts
 * provider, under the app's own account type. One instance is built and handed to the application
 * through addManager, and it receives account lifecycle and connection events. When an account
 * connects and its retry counter allows it, requestSync marks the account as syncing and runs a
 * two-stage pipeline on the background pool. First, the device's phone numbers go to a phone
 * search service and the matches become raw contacts. Then the server's groups are mirrored into
 * the Groups table. Per-account state is shared across threads and guarded by locks on the
 * instance or on the collections themselves.
 */
package br.com.lanbevio.mypush.contact.manager;

import static android.provider.ContactsContract.CALLER_IS_SYNCADAPTER;
import static br.com.lanbevio.mypush.contact.manager.ContactManager.AVATAR_COLUMN;
import static br.com.lanbevio.mypush.contact.manager.ContactManager.GROUPID_COLUMN;
import static br.com.lanbevio.mypush.contact.manager.ContactManager.GROUPISNEW_COLUMN;
import static br.com.lanbevio.mypush.contact.manager.ContactManager.GROUPPERMISSIONS_COLUMN;
import static br.com.lanbevio.mypush.contact.manager.ContactManager.GROUPTYPE_COLUMN;
import static br.com.lanbevio.mypush.contact.manager.ContactManager.MYPUSHID_COLUMN;
import static br.com.lanbevio.mypush.contact.manager.ContactManager.PHONE_COLUMN;
import static br.com.lanbevio.mypush.contact.manager.ContactManager.USERNAME_COLUMN;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.SearchByPhone;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserMobileMatch;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.contact.ContactWebServiceHelper;
import br.com.lanbevio.mypush.contact.manager.ContactManager.GroupGet;
import br.com.lanbevio.mypush.contact.model.ContactDbHelper;
import br.com.lanbevio.mypush.contact.model.ContactEntity;
import br.com.lanbevio.mypush.execution.rest.request.ApiStatusError;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.search.model.ContactGroupSearchItem;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.LogManager;
import com.dorrotro.android.data.OnLoadListener;
import com.dorrotro.android.data.OnUnloadListener;
import com.dorrotro.android.data.account.AccountItem;
import com.dorrotro.android.data.account.OnAccountAddedListener;
import com.dorrotro.android.data.account.OnAccountDisabledListener;
import com.dorrotro.android.data.account.OnAccountEnabledListener;
import com.dorrotro.android.data.account.OnAccountRemovedListener;
import com.dorrotro.android.data.account.OnAccountSyncableChangedListener;
import com.dorrotro.android.data.connection.ConnectionItem;
import com.dorrotro.android.data.connection.OnConnectedListener;
import com.dorrotro.android.data.extension.pubsub.PubSubPermissions;
import com.dorrotro.xmpp.address.Jid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Singleton that owns every write this app makes to the contacts provider for its account type,
 * and the bookkeeping that decides when an account may be synced again.
 */
@SuppressLint("UseSparseArrays")
@TargetApi(5)
public class LocalContactsSyncManager implements OnLoadListener, OnUnloadListener, OnAccountAddedListener, OnAccountRemovedListener, OnAccountSyncableChangedListener, OnAccountsUpdateListener, OnAccountDisabledListener, OnAccountEnabledListener, OnConnectedListener
{

	/**
	 * The caller-is-sync-adapter query parameter marks writes through this URI as coming from the
	 * sync adapter, so the provider treats them as sync changes and not as user edits. The same
	 * holds for the two URIs below.
	 */
	private static final Uri RAW_CONTACTS_URI = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").build();
	private static final Uri GROUPS_URI = Groups.CONTENT_URI.buildUpon().appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").build();
	private static final Uri DATA_URI = Data.CONTENT_URI.buildUpon().appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").build();

	/**
	 * Set to true after a contact batch has been applied without throwing. Nothing in this class
	 * resets it.
	 */
	public static Boolean alreadySyncedContactsInThisExcecution = false;
	
    /**
     * Gates the info log lines written while an account is being created.
     */
    private static boolean LOG = true;

    /**
     * Called on the UI thread, through notifySyncListeners, after the contact stage and again
     * after the group stage, on success or failure.
     */
    public static interface OnSyncCompletedListener {
        void onSyncCompleted(String accountName);
    }

    /**
     * The group is null when the fetch failed; groupNotFound is true only when the server answered
     * with the GROUP_NOT_FOUND status.
     */
    public static interface OnGroupSyncCompletedListener {
        void onGroupSyncCompleted(ContactGroupSearchItem group, boolean groupNotFound);
    }

    /**
     * Maps a bare account name to the row id of its all-contacts group, which addAccount creates.
     * The contact stage reads it to add each new raw contact to that group. It is static and
     * locked on itself.
     */
    private static HashMap<String,Long> groupIds = new HashMap<String,Long>();

    /**
     * Static initialisers run in textual order, so this instance exists before the static block
     * below runs; moving that block above this line would dereference a null instance.
     */
    private static final LocalContactsSyncManager instance = new LocalContactsSyncManager();
    
    /**
     * Guarded by synchronizing on the list itself, both when registering and when iterating for
     * notifications.
     */
    private List<OnSyncCompletedListener> syncListeners;

    static {
        // Registering the singleton with the application is what delivers the load and account
        // callbacks below.
        instance.application.addManager(instance);
    }

    public static LocalContactsSyncManager getInstance() {
        return instance;
    }
    
    private final MyPushApplication application;
    /**
     * Bare account names that may be synced; requestSyncGroup refuses any account missing from
     * this set. It is guarded by the instance lock, except for the read in requestSyncGroup.
     */
    private final HashSet<String> syncableAccounts;
    /**
     * Per-account counter that updateSyncCount writes: 0 after a successful stage, otherwise the
     * number of consecutive failures. canRetrySync reads it to gate automatic syncs on connect.
     */
    private final HashMap<String, Integer> synchronizedAccounts;
    /**
     * Full account strings that already went through addAccount, so each account is set up at most
     * once per process.
     */
    private final List<String> addedAccounts;
    /**
     * Accounts with a sync in flight. An account is added by requestSync and cleared only when the
     * group stage finishes or an earlier stage fails, which blocks overlapping runs for the same
     * account.
     */
    private final HashSet<String> syncing;
    private final AccountManager accountManager;
    /**
     * Records whether onLoad registered the accounts listener, so addAccount detaches and
     * re-attaches it only in that case.
     */
    private boolean registeredOnAccountsUpdatedListener;

    private LocalContactsSyncManager()
    {
        application = (MyPushApplication) MyPushApplication.getInstance();
        syncListeners = new ArrayList<OnSyncCompletedListener>();
        syncableAccounts = new HashSet<String>();
        synchronizedAccounts = new HashMap<String, Integer>();
        addedAccounts = new ArrayList<String>();
        syncing = new HashSet<String>();
        accountManager = AccountManager.get(application);
        registeredOnAccountsUpdatedListener = false;
    }

    @Override
    public void onLoad()
    {
        // AccountManager listener registration is done on the UI thread. The true argument asks
        // for an immediate callback with the current accounts, and onAccountsUpdated ignores it.
        application.runOnUiThread(new Runnable() { public void run() {
            accountManager.addOnAccountsUpdatedListener(LocalContactsSyncManager.this, null, true);
            registeredOnAccountsUpdatedListener = true;
        } });
    }

    @Override
    public void onAccountAdded(AccountItem accountItem)
    {
        // An account is set up only when it is syncable and has not been set up before in this
        // process. A non-syncable account is skipped here, and it is not recorded, so a later
        // added event can still set it up.
        if (accountItem.isSyncable() && !addedAccounts.contains(accountItem.getAccount()))
        {
        	addAccount(accountItem);
        }
    }
    
    private void addAccount(final AccountItem accountItem)
    {
        // The account is recorded before the background work starts, so a second added event
        // arriving meanwhile does not queue a duplicate setup.
        addedAccounts.add(accountItem.getAccount());
        application.runInBackgroundPool(new Runnable() { public void run() {
            if (LOG) LogManager.i(this, "Account creation");
            // The accounts listener is detached while the system account is created and
            // re-attached afterwards. Re-attaching passes false, so no immediate callback fires.
            if (registeredOnAccountsUpdatedListener) accountManager.removeOnAccountsUpdatedListener(LocalContactsSyncManager.this);
            if (accountItem.isSyncable() && accountItem.isEnabled()) {
                // Enabled as well as syncable is required here, which matches
                // checkAccountSyncable; an added but disabled account stays out of the syncable
                // set.
                synchronized (LocalContactsSyncManager.this) { syncableAccounts.add(Jid.getBareAddress(accountItem.getAccount())); }
            }
            // The system account is named by the bare address, which is the same key used by
            // syncableAccounts, groupIds and the raw contact queries.
            Account account = new Account(Jid.getBareAddress(accountItem.getAccount()), ContactManager.getInstance().getAccountType());
            accountManager.addAccountExplicitly(account, "password", null);
            // Automatic sync for the contacts authority is switched off for this account; syncs
            // are started only through requestSync.
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
            // Creates, or finds and updates, the account's all-contacts group. An empty remote id
            // keeps it out of getCurrentContactGroups, so the group stage never hides it. It is
            // visible and has full permissions with owner -1.
            long allContactsGroupId = createOrUpdateAccountGroup(account.name, "", application.getString(R.string.contact_groups_all_contacts), null, new PubSubPermissions(true, true, true, -1), true, false, false);
            // If the insert failed, -1 is stored here, and the contact stage then adds no group
            // memberships.
            synchronized (groupIds) { groupIds.put(account.name, allContactsGroupId); }
            if (registeredOnAccountsUpdatedListener) accountManager.addOnAccountsUpdatedListener(LocalContactsSyncManager.this, null, false);
            if (LOG) LogManager.i(this, "Account created");
        }}, "LocalContactsSyncManager.addAccount");
    };

    /**
     * Finds the account's group by remote id and updates it, or inserts it when none exists, then
     * returns its row id. It returns -1 when the insert also fails, because every exception is
     * swallowed or only logged. With createOnly set, an existing row is returned untouched. With
     * updateNews set, every group of the account first has its isNew flag cleared.
     */
    public long createOrUpdateAccountGroup(String account, String remoteId, String groupName, String groupType, PubSubPermissions permissions, boolean visible, boolean createOnly, boolean updateNews) {
        if (updateNews) updateGroupsIsNew(account);

        long groupId = -1;
        Cursor c = null;
        try {
            // GroupGet's selection takes account name, account type and remote id in that order;
            // only the first matching row is used, and column 0 is its id.
            c = this.application.getContentResolver().query(GROUPS_URI, GroupGet.PROJECTION, GroupGet.SELECTION, new String[] { account, ContactManager.getInstance().getAccountType(), remoteId }, null);
            if (c != null && c.moveToNext()) {
                groupId = c.getLong(0);
                if (!createOnly) {
	                ContentValues groupsCV = new ContentValues();
	                if (groupName != null) groupsCV.put(Groups.TITLE, groupName);
	                // An update always clears the isNew flag; only an insert sets it to "true".
	                groupsCV.put(GROUPISNEW_COLUMN, "");
	                if (permissions != null) {
	                    PubSubPermissions currentPermissions = GroupGet.getPermissions(c);
	                    // A negative owner id means "keep the stored owner". The caller's
	                    // permissions object is changed in place before being serialised. For
	                    // example, a stored owner 42 and passed owner -1 produce JSON with owner
	                    // 42.
	                    if (permissions.getOwnerId() < 0) permissions.setOwnerId(currentPermissions.getOwnerId());
	                    groupsCV.put(GROUPPERMISSIONS_COLUMN, new Gson().toJson(permissions));
	                }
	                if (groupType != null) groupsCV.put(GROUPTYPE_COLUMN, groupType);
	                // Visibility is stored as text: visible gives an empty string and hidden gives
	                // "false". The same encoding is used by every writer in this class.
	                groupsCV.put(Groups.GROUP_VISIBLE, visible ? "" : String.valueOf(false));
	                this.application.getContentResolver().update(Groups.CONTENT_URI, groupsCV, Groups._ID + " = ?", new String[] { String.valueOf(groupId) });
                }
            }
        } catch (Exception e) {
            DebugLog.e("LocalContactSyncManager", "Unable to update group: " + e.getMessage());
        } finally {
            try {c.close();} catch (Exception ex) {}
        }

        // Reached both when no row matched and when the query or update threw before groupId was
        // set.
        if (groupId == -1) {
        	try {
	            ContentValues cv = new ContentValues();
	            cv.put(RawContacts.ACCOUNT_TYPE, ContactManager.getInstance().getAccountType());
	            cv.put(RawContacts.ACCOUNT_NAME, account);
                if (groupName != null) cv.put(Groups.TITLE, groupName);
	            cv.put(GROUPID_COLUMN, remoteId);
	            cv.put(GROUPISNEW_COLUMN, String.valueOf(true));
	            cv.put(Groups.GROUP_VISIBLE, visible ? "" : String.valueOf(false));
	            if (permissions != null) cv.put(GROUPPERMISSIONS_COLUMN, new Gson().toJson(permissions));
	            if (groupType != null) cv.put(GROUPTYPE_COLUMN, groupType);
	            Uri raw = this.application.getContentResolver().insert(GROUPS_URI, cv);
	            // parseId reads the new row's id from the end of the returned URI.
	            groupId = ContentUris.parseId(raw);
        	} catch (Exception e) { }
        }
        return groupId;
    }

    /**
     * Hides the group and clears all permissions instead of deleting it. It matches the remote id
     * within the given account only.
     */
    public void removeAccountGroup(String account, String remoteId) {
        // Failures are only logged. The bare address is used as the account name, so callers may
        // pass a full account string.
        try {
            PubSubPermissions permissions = new PubSubPermissions(false, false, false, -1);
            ContentValues groupsCV = new ContentValues();
            groupsCV.put(Groups.GROUP_VISIBLE, String.valueOf(false));
            groupsCV.put(GROUPPERMISSIONS_COLUMN, new Gson().toJson(permissions));
            application.getContentResolver().update(Groups.CONTENT_URI, groupsCV, RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ? AND " + GROUPID_COLUMN + " = ?", new String[] { ContactManager.getInstance().getAccountType(), Jid.getBareAddress(account), remoteId });
        } catch (Exception e) { DebugLog.e("LocalContactSyncManager", "Unable to update group: ", e); }
    }

    /**
     * Clears the isNew flag of one group asynchronously; it matches by account type, account name
     * and remote id, and errors are ignored.
     */
    public void updateGroupIsNew(final String account, final String remoteId) {
        application.runInBackgroundPool(new Runnable() { public void run() {
            try { 
                ContentValues groupsCV = new ContentValues();
                groupsCV.put(GROUPISNEW_COLUMN, "");
                application.getContentResolver().update(Groups.CONTENT_URI, groupsCV, RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ? AND " + GROUPID_COLUMN + " = ?", new String[] { ContactManager.getInstance().getAccountType(), account, remoteId });
            } catch (Exception ex) {}
        }}, "LocalContactsSyncManager.updateGroupIsNew");
    }

    /**
     * Clears the isNew flag on every group of the account, on the calling thread.
     */
    private void updateGroupsIsNew(String account) {
        try { 
            ContentValues groupsCV = new ContentValues();
            groupsCV.put(GROUPISNEW_COLUMN, "");
            application.getContentResolver().update(Groups.CONTENT_URI, groupsCV, RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ?", new String[] { ContactManager.getInstance().getAccountType(), account });
        } catch (Exception ex) {}
    }
    
    public void registerOnSyncCompleted(OnSyncCompletedListener onSyncCompletedListener) {
        synchronized (syncListeners) {
            syncListeners.add(onSyncCompletedListener);
        }
    }

    public void removeOnSyncCompleted(OnSyncCompletedListener onSyncCompletedListener) {
        synchronized(syncListeners) {
            if (syncListeners.contains(onSyncCompletedListener)) {
                syncListeners.remove(onSyncCompletedListener);
            }
        }
    }

    /**
     * The listener list is copied by nobody; callbacks run on the UI thread while the list's lock
     * is held.
     */
    private void notifySyncListeners(final String accountName) {
        application.runOnUiThread(new Runnable() {
            public void run() {
                synchronized (syncListeners) {
                    for (OnSyncCompletedListener onSyncCompletedListener : syncListeners) {
                        onSyncCompletedListener.onSyncCompleted(accountName);
                    }
                }
            }
        });
    }

    @Override
    public void onAccountsUpdated(Account[] accountList)
    {
    }

    /**
     * Returns false, and starts nothing, for a null name or an account that already has a sync
     * running. Otherwise it makes the account syncable, marks it syncing and queues the contact
     * stage. The whole check-and-mark runs under the instance lock, so two callers cannot both
     * start the same account.
     */
    public synchronized boolean requestSync(final String accountName) {
        if (accountName != null && !syncing.contains(accountName)) {
            if (!syncableAccounts.contains(accountName)) syncableAccounts.add(accountName);
            syncing.add(accountName);
            application.runInBackgroundPool(new Runnable() { public void run() {
                syncAccountContacts(accountName);
            }}, "LocalContactsSyncManager.requestSync");
            return true;
        }

        return false;
    }

    public boolean requestSyncGroup(final String accountName, String groupId, final OnGroupSyncCompletedListener listener) {
        // The syncable check uses the bare address, while the full name is passed on unchanged.
        // The group fetch starts on the caller's thread, and the syncing set is not used.
        if (accountName != null && syncableAccounts.contains(Jid.getBareAddress(accountName))) {
            syncAccountContactGroup(accountName, groupId, listener);
            return true;
        }

        return false;
    }

    /**
     * True while any account is between requestSync and the end of its group stage or failure.
     */
    public synchronized boolean isSyncing() {
        return syncing.size() > 0;
    }

    public synchronized boolean isSyncing(String accountName) {
        return syncing.contains(accountName);
    }

    @Override
    public void onUnload()
    {
    }

    /**
     * Stage one: gathers every phone row on the device and posts it to the phone search service;
     * the response arrives in SyncResultUserMobileMatch. If building or sending the request
     * throws, the run ends here with an error count, the syncing mark cleared and listeners
     * notified.
     */
    private void syncAccountContacts(final String accountName) {
        try {
            DebugLog.d("LocalContactSyncManager", "Starting syncing local contacts for " + accountName);
            List<SearchByPhone> search = getContactsPhones();
            SyncResultUserMobileMatch resultSearch = new SyncResultUserMobileMatch(accountName);
            UserWebServiceHelper.searchPhones(application, search, resultSearch, resultSearch);
        } catch(Exception ex) {
            DebugLog.e("LocalContactSyncManager", "UNABLE TO SYNC CONTACTS: " + ex.getMessage());
            updateSyncCount(accountName, true);
            removeSyncing(accountName);
            notifySyncListeners(accountName);
        }
    }

    /**
     * Stage two: fetches all the user's groups from the server. It is called only from the finally
     * block of stage one, so it runs even when stage one failed.
     */
    private void syncAccountContactGroups(final String accountName) {
        try {
            DebugLog.d("LocalContactSyncManager", "Starting syncing local contact groups for " + accountName);
            SyncResultContactGroups resultSync = new SyncResultContactGroups(accountName);
            ContactWebServiceHelper.getAllContactGroups(application, resultSync, resultSync, null);
        } catch(Exception ex) {
            DebugLog.e("LocalContactSyncManager", "UNABLE TO SYNC CONTACT GROUPS: " + ex.getMessage());
            updateSyncCount(accountName, true);
            removeSyncing(accountName);
            notifySyncListeners(accountName);
        }
    }

    /**
     * Fetches one group and mirrors it through createOrUpdateAccountGroup. Results go only to the
     * given listener, not to the sync listeners or counters.
     */
    private void syncAccountContactGroup(final String accountName, String groupId, final OnGroupSyncCompletedListener listener) {
        try {
            DebugLog.d("LocalContactSyncManager", "Starting syncing group " + groupId);
            SyncResultContactGroup resultSync = new SyncResultContactGroup(accountName, groupId, listener);
            ContactWebServiceHelper.getContactGroupById(application, groupId, resultSync, resultSync, null);
        } catch(Exception ex) {
            DebugLog.e("LocalContactSyncManager", "UNABLE TO SYNC CONTACT GROUP", ex);
            if (listener != null) listener.onGroupSyncCompleted(null, false);
        }
    }

    /**
     * Success stores 0. A failure stores 1 for an unseen account, or the previous count plus one.
     * A failure after a stored 0 keeps 0. For example, counts go 1, 2, 3 across three failures,
     * while a success followed by a failure stays at 0.
     */
    private synchronized void updateSyncCount(String accountName, boolean error) {
        int count = 0;
        if (error && (!synchronizedAccounts.containsKey(accountName) || synchronizedAccounts.get(accountName) != 0)) {
            count = !synchronizedAccounts.containsKey(accountName) ? 1 : (synchronizedAccounts.get(accountName) + 1);
        }
        synchronizedAccounts.put(accountName, count);
    }

    private synchronized void removeSyncing(String accountName) {
        syncing.remove(accountName);
    }

    private synchronized boolean canRetrySync(String accountName) {
        // Allows a retry for an unseen account or a failure count of 1 to 3. After a success (0)
        // or a fourth consecutive failure (4), connecting no longer starts a sync.
        return !synchronizedAccounts.containsKey(accountName) || (synchronizedAccounts.get(accountName) > 0 && synchronizedAccounts.get(accountName) <= 3);
    }

    /**
     * Builds one search entry per phone row of every device contact; a contact with two numbers
     * gives two entries. No rows give an empty list.
     */
    private List<SearchByPhone> getContactsPhones()
    {
    	List<SearchByPhone> search = new ArrayList<SearchByPhone>();
    	Uri uri = Phone.CONTENT_URI;
        String[] projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
        Cursor people = null;
        try {
            people = application.getContentResolver().query(uri, projection, null, null, null);
            int indexNumber = people.getColumnIndex(Phone.NUMBER);
            // The DISPLAY_NAME column becomes the first argument of SearchByPhone.
            int indexDisplayName = people.getColumnIndex(Phone.DISPLAY_NAME);
            if (people.moveToFirst()) {
                do {
                    search.add(new SearchByPhone(people.getString(indexDisplayName), people.getString(indexNumber)));
                } while (people.moveToNext());
            }
        } finally {
            try {
                people.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return search;
    }

    /**
     * Handles the phone search result: saves matched users locally, adds a raw contact for each
     * username not yet in the account, and refreshes the existing raw contacts. All provider
     * writes go into a single batch.
     */
    public class SyncResultUserMobileMatch extends AuthErrorListener implements Listener<List<UserMobileMatch>> {

        private String accountName;

        public SyncResultUserMobileMatch(String accountName) {
            this.accountName = accountName;
        }

        @Override
        public void onResponse(final List<UserMobileMatch> response) {
            // The response is processed on the background pool, not on the thread that delivered
            // it.
            application.runInBackgroundPool(new Runnable() { public void run() {
            	try
            	{
                    UserDbHelper.getUser();
                    long groupId = -1;
                    // Defaults to -1 when addAccount has not recorded a group for this account.
                    synchronized (groupIds) { if (groupIds.get(accountName) != null) groupId = groupIds.get(accountName); }
                    // Operations are collected and applied in one applyBatch call; the back
                    // references below depend on their positions in this list.
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    // Existing raw contacts of the account, keyed by username, decide between the
                    // insert and update paths.
                    HashMap<String, List<RawPhone>> contacts = getCurrentRawContacts(accountName);
                    // The account's own user is recognised by comparing usernames with the name
                    // part of the account address.
                    String currentUserName = Jid.getName(accountName);
                    for (UserMobileMatch contact : response) {
                        try {
                        	// Only entries with a phone are written to the local contact table,
                        	// and never the account's own user. The raw contact steps below run
                        	// even when the phone is null.
                        	if (contact.getPhone() != null){
                        		ContactEntity contactEntity = new ContactEntity();
                        		contactEntity.setUserId(contact.getUserId());
                        		contactEntity.setLocalId(contact.getLocalId());
                        		contactEntity.setUsername(contact.getUsername());
                        		contactEntity.setFirstName(contact.getFirstName());
                        		contactEntity.setLastName(contact.getLastName());
                        		contactEntity.setEmail(contact.getEmail());
                        		contactEntity.setPhone(contact.getPhone());
                        		contactEntity.setCulture(contact.getCulture());
                        		contactEntity.setHasAvatar(contact.hasAvatar());
                        		contactEntity.setUser(contact.isUser());
                        		
                        		boolean currentUser = contact.getUsername() != null && contact.getUsername().equals(currentUserName);
                        		if (!currentUser)
                        				ContactDbHelper.createOrUpdate(contactEntity);

                        	}
                        	
                            // A new raw contact is created for a username that is not the current
                            // user and has no raw contact in this account yet. Otherwise, for any
                            // non-null username, its existing raw rows are updated. A null
                            // username matches neither branch.
                            if (contact.getUsername() != null && !contact.getUsername().equals(currentUserName) && !contacts.containsKey(contact.getUsername())) {
                                // The raw contact insert will sit at this index. For example, with
                                // five operations already queued, the raw insert becomes index 5,
                                // its name row index 6 and its group membership index 7, and both
                                // of those reference index 5.
                                int rawId = operations.size();
                                getInsertRawOperation(operations, contact, accountName, rawId);
                                if (groupId > -1) getInsertGroupMembershipBackOperation(operations, rawId, groupId);
                            } else if (contact.getUsername() != null) {
                                getUpdateRawsPhoneOperation(operations, contact, contacts.get(contact.getUsername()));
                            }
                        } catch(Exception ex) {
                        	
                        	ex.printStackTrace();
                        }
                    }
                    application.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                    updateSyncCount(accountName, false);
                    Log.d("LocalContactSyncManager", "Sync done to " + accountName);
                    alreadySyncedContactsInThisExcecution = true;
            	} catch (Exception ex) {
                    Log.e("LocalContactSyncManager", "UNABLE TO SYNC CONTACTS: " + ex.getMessage());
                    // A failed batch counts as an error, but the group stage still runs, and its
                    // success resets the count to 0.
                    updateSyncCount(accountName, true);
                } finally {
                    // Listeners hear about the contact stage here, and the syncing mark stays set
                    // until the group stage finishes.
                    notifySyncListeners(accountName);
                    syncAccountContactGroups(accountName);
                }
            }}, "SyncResultUserMobileMatch.onResponse");
        }

        /**
         * The request failed before any response, so the run ends without a group stage.
         */
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            updateSyncCount(accountName, true);
            removeSyncing(accountName);
            notifySyncListeners(accountName);
        }
    }

    /**
     * Mirrors the full server group list into the account. It updates groups already present,
     * inserts new ones, and hides local groups the server no longer returns.
     */
    class SyncResultContactGroups extends AuthErrorListener implements Listener<List<ContactGroupSearchItem>> {

        private String accountName;

        public SyncResultContactGroups(String accountName) {
            this.accountName = accountName;
        }

        @Override
        public void onResponse(final List<ContactGroupSearchItem> response) {
            application.runInBackgroundPool(new Runnable() { public void run() { 
            	try
            	{
            	  // Local groups with a non-empty remote id, keyed by that id. Each server group
            	  // that is found is removed from the map, so what is left is exactly the set of
            	  // groups to hide.
            	  HashMap<String, RawGroup> groups = getCurrentContactGroups(accountName);
                  ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                  for (ContactGroupSearchItem contactGroup : response)
                  {
                      try {
                          String groupId = String.valueOf(contactGroup.getId());
                          String groupType = String.valueOf(contactGroup.getGroupType());
                          // Permissions are built from the server's flags and the group's user id,
                          // which becomes the owner.
                          PubSubPermissions permissions = new PubSubPermissions(contactGroup.hasPermission(), contactGroup.isOwner(), contactGroup.isParticipant(), contactGroup.getUserId());
                          if (groups.containsKey(groupId))
                          {
                          	getUpdateGroupOperation(ops, groupId, groupType, contactGroup.getName(), permissions);
                          	groups.remove(groupId);
                          	continue;
                          }
                          getInsertGroupOperation(ops, accountName, groupId, groupType, contactGroup.getName(), permissions);
                      } catch (Exception ex) {
                          DebugLog.e("LocalContactsSyncManager", "Unable to sync " + contactGroup.getName()  + " group: " + ex.getMessage());
                      }
                  }
                  
                  // REMOVE GROUPS
                  for (RawGroup group : groups.values())
                  {
                  	getDeleteGroupOperation(ops, group.id);
                  }
                  
                  application.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                  // Clears the error count left by a failed contact stage, because success here
                  // stores 0.
                  updateSyncCount(accountName, false);
                  Log.d("LocalContactSyncManager", "Sync COMPLETED to " + accountName);
            	}
            	catch (Exception ex)
            	{
                    Log.e("LocalContactSyncManager", "UNABLE TO SYNC CONTACT GROUPS: " + ex.getMessage());
                    updateSyncCount(accountName, true);
            	}
            	finally {
                      // This is the only point where a run that reached the group stage leaves the
                      // syncing set.
                      removeSyncing(accountName);
                      notifySyncListeners(accountName);
            	}
             }}, "SyncResultContactGroups.onResponse");
        }

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            updateSyncCount(accountName, true);
            removeSyncing(accountName);
            notifySyncListeners(accountName);
        }
    }

    /**
     * Handles the fetch of a single group for requestSyncGroup and reports the outcome only to the
     * caller's listener.
     */
    class SyncResultContactGroup extends AuthErrorListener implements Listener<ContactGroupSearchItem> {

        private String accountName;
        private String groupId;
        private OnGroupSyncCompletedListener listener;

        public SyncResultContactGroup(String accountName, String groupId, OnGroupSyncCompletedListener listener) {
            this.accountName = accountName;
            this.groupId = groupId;
            this.listener = listener;
        }

        @Override
        public void onResponse(ContactGroupSearchItem response) {
            try {
                PubSubPermissions permissions = new PubSubPermissions(response.hasPermission(), response.isOwner(), response.isParticipant(), response.getUserId());
                // Existing groups are updated, which makes them visible again and replaces their
                // permissions; missing groups are inserted. The bare address is used as the
                // account name.
                createOrUpdateAccountGroup(Jid.getBareAddress(accountName), String.valueOf(response.getId()), response.getName(), String.valueOf(response.getGroupType()), permissions, true, false, false);
                if (listener != null) listener.onGroupSyncCompleted(response, false);
                Log.d("LocalContactSyncManager", "Sync COMPLETED to group " + response.getName());
            } catch (Exception ex) {
                Log.e("LocalContactSyncManager", "UNABLE TO SYNC CONTACT GROUP: ", ex);
                if (listener != null) listener.onGroupSyncCompleted(null, false);
            }
        }

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            // Only an ApiStatusError whose status is GROUP_NOT_FOUND counts as a missing group.
            // Any other error reports a null group with groupNotFound false.
            boolean groupNotFound = error instanceof ApiStatusError && "GROUP_NOT_FOUND".equals(((ApiStatusError)error).getAuthStatus());
            // A missing group is hidden locally and has its permissions cleared, not deleted.
            if (groupNotFound) removeAccountGroup(accountName, groupId);
            if (listener != null) listener.onGroupSyncCompleted(null, groupNotFound);
        }
    }

    private HashMap<String, RawGroup> getCurrentContactGroups(String accountName) { 
        Cursor c = null;
        HashMap<String, RawGroup> groups = new HashMap<String, RawGroup>();
        try {
            // The SQL condition on the remote id column also excludes NULL values, since a
            // comparison with NULL is not true. The all-contacts group, stored with an empty
            // remote id, never appears here.
            c = application.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE, GROUPID_COLUMN }, RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ? AND " + GROUPID_COLUMN + " <> ''", new String[] { accountName, ContactManager.getInstance().getAccountType() }, null);
            int indexId = c.getColumnIndex(Groups._ID);
            int indexGroupName = c.getColumnIndex(Groups.TITLE);
            int indexGroupId = c.getColumnIndex(GROUPID_COLUMN);
            while (c.moveToNext()) {
                String groupId = c.getString(indexGroupId);
                if (groupId != null && !groupId.equals("")) groups.put(groupId, new RawGroup(c.getInt(indexId), c.getString(indexGroupName)));
            }
        } finally {
            try {c.close();} catch (Exception ex) {}
        }

        return groups;
    }

    /**
     * Adds the membership row. Its raw contact id is a back reference that resolves to the id
     * produced by the operation at index rawId in the same batch.
     */
    private void getInsertGroupMembershipBackOperation(ArrayList<ContentProviderOperation> ops, int rawId, long groupId) {
        ops.add(ContentProviderOperation.newInsert(DATA_URI)
                .withValueBackReference(GroupMembership.RAW_CONTACT_ID, rawId)
                .withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                .withValue(GroupMembership.GROUP_ROW_ID, groupId).build());
    }

    /**
     * Inserts a group marked as new. No visibility is set here, so the provider's default applies.
     */
    private void getInsertGroupOperation(ArrayList<ContentProviderOperation> ops, String accountName, String groupId, String groupType, String title, PubSubPermissions permissions) {
        Gson gson = new Gson();
        ops.add(ContentProviderOperation.newInsert(GROUPS_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, ContactManager.getInstance().getAccountType())
                .withValue(RawContacts.ACCOUNT_NAME, accountName)
                .withValue(Groups.TITLE, title)
                .withValue(GROUPID_COLUMN, groupId)
                .withValue(GROUPTYPE_COLUMN, groupType)
                .withValue(GROUPISNEW_COLUMN, String.valueOf(true))
                .withValue(GROUPPERMISSIONS_COLUMN, gson.toJson(permissions)).build());
    }

    /**
     * The selection matches every group row with this remote id, in any account, and makes it
     * visible, clears isNew and overwrites title, type and permissions.
     */
    private void getUpdateGroupOperation(ArrayList<ContentProviderOperation> ops, String groupId, String groupType, String title, PubSubPermissions permissions) {
        Gson gson = new Gson();
        ops.add(ContentProviderOperation.newUpdate(GROUPS_URI)
                .withSelection(GROUPID_COLUMN + " = ?", new String[] { groupId })
                .withValue(Groups.TITLE, title)
                .withValue(GROUPISNEW_COLUMN, "")
                .withValue(Groups.GROUP_VISIBLE, "")
                .withValue(GROUPTYPE_COLUMN, groupType)
        		.withValue(GROUPPERMISSIONS_COLUMN, gson.toJson(permissions)).build());
    }

    /**
     * Hides the group row with this local id; the row itself stays.
     */
    private void getDeleteGroupOperation(ArrayList<ContentProviderOperation> ops, int id) {
        ops.add(ContentProviderOperation.newUpdate(GROUPS_URI)
                .withSelection(Groups._ID + " = ? ", new String[] { String.valueOf(id) })
                .withValue(Groups.GROUP_VISIBLE, String.valueOf(false)).build());
    }
    
    /**
     * Returns the account's raw contacts keyed by username. Several raw rows with the same
     * username share one list, and a null username is a valid key.
     */
    public HashMap<String, List<RawPhone>> getCurrentRawContacts(String accountName)
    {
    	Cursor c = null;
        HashMap<String, List<RawPhone>> contacts = new HashMap<String, List<RawPhone>>();
        try
        {
            c = application.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, USERNAME_COLUMN, PHONE_COLUMN }, RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ? ", new String[] { accountName, ContactManager.getInstance().getAccountType() }, null);
            int indexRawId = c.getColumnIndex(RawContacts._ID);
            int indexUserName = c.getColumnIndex(USERNAME_COLUMN);
            int indexPhone = c.getColumnIndex(PHONE_COLUMN);
            while (c.moveToNext()) {
            	String username = c.getString(indexUserName);
            	List<RawPhone> list = null;
            	if (contacts.containsKey(username))
            		list = contacts.get(username);
            	else
                	list = new ArrayList<RawPhone>();
            	list.add(new RawPhone(c.getInt(indexRawId), c.getString(indexPhone)));
            	contacts.put(username, list);
            }
        }
        finally
        {
            try {c.close();} catch (Exception ex) {}
        }
        return contacts;
    }
    
    /**
     * Adds two operations: the raw contact row, then its display-name data row, which
     * back-references the raw row at index rawId. The caller must pass the size of ops before this
     * call as rawId, otherwise the name attaches to the wrong row.
     */
    public void getInsertRawOperation(ArrayList<ContentProviderOperation> ops, UserMobileMatch contact, String accountName, int rawId)
    {
        // DEFINES CONTACT ACCOUNT
    	ops.add(ContentProviderOperation.newInsert(RAW_CONTACTS_URI)
                .withValue(RawContacts.ACCOUNT_NAME, accountName)
                .withValue(RawContacts.ACCOUNT_TYPE, ContactManager.getInstance().getAccountType())
                .withValue(RawContacts.SOURCE_ID, String.valueOf(contact.getUserId()))
                .withValue(MYPUSHID_COLUMN, String.valueOf(contact.getUserId()))
    			.withValue(USERNAME_COLUMN, contact.getUsername())
                .withValue(PHONE_COLUMN, contact.getPhone())
    			.withValue(AVATAR_COLUMN, String.valueOf(contact.hasAvatar()))
    			.build());
    	
    	// DEFINES CONTACT DISPLAY NAME
    	ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, contact.getLocalId())
                .build());
    }
    
    /**
     * Queues one update per existing raw row of the username, refreshing phone, avatar flag and
     * server ids. The display name and username are left unchanged. A null or empty list adds
     * nothing.
     */
    public void getUpdateRawsPhoneOperation(ArrayList<ContentProviderOperation> ops, UserMobileMatch contact, List<RawPhone> infoList)
    {
    	if (infoList != null && infoList.size() > 0)
    	{
    		for (RawPhone info : infoList) 
    		{
    			ops.add(ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI)
			            .withSelection(RawContacts._ID + " = ? ", new String[] { String.valueOf(info.raw) })
			            .withValue(PHONE_COLUMN, contact.getPhone())
			    		.withValue(AVATAR_COLUMN, String.valueOf(contact.hasAvatar()))
			    		.withValue(MYPUSHID_COLUMN, String.valueOf(contact.getUserId()))
			    		.withValue(RawContacts.SOURCE_ID, String.valueOf(contact.getUserId()))
			    		.build());
    		}
    	}
    }
    
    /**
     * Matches by username alone, with no account filter, so every raw contact with this username
     * in the provider is changed. Failures are only logged.
     */
    public void updateAvatarColumn(String userName, String avatar) {
        try {
        	ContentValues cv = new ContentValues();
        	cv.put(AVATAR_COLUMN, avatar);
            application.getContentResolver().update(RawContacts.CONTENT_URI, cv, USERNAME_COLUMN + " = ? ", new String[] { userName });
        } catch (Exception ex) { DebugLog.e("LocalContactsSyncManager", "Unable to update avatar column: " + ex.getMessage()); }
    }
    
    /**
     * An account is syncable only when it is both syncable and enabled; any other state removes it
     * from the set.
     */
    private synchronized void checkAccountSyncable(AccountItem accountItem) {
        String accountName = Jid.getBareAddress(accountItem.getAccount());
        if (accountItem.isSyncable() && accountItem.isEnabled()) {
            syncableAccounts.add(accountName);
        } else {
            if (syncableAccounts.contains(accountName)) syncableAccounts.remove(accountName);
        }
    }

    @Override
    public synchronized void onAccountRemoved(AccountItem accountItem) {
        String accountName = Jid.getBareAddress(accountItem.getAccount());
        if (syncableAccounts.contains(accountName)) syncableAccounts.remove(accountName);
    }

    @Override
    public void onAccountEnabled(AccountItem accountItem) {
        checkAccountSyncable(accountItem);
    }

    @Override
    public void onAccountDisabled(AccountItem accountItem) {
        checkAccountSyncable(accountItem);
    }

    @Override
    public void onAccountSyncableChanged(AccountItem accountItem) {
        checkAccountSyncable(accountItem);
    }

    /**
     * Only account connections start a sync, and only when canRetrySync allows it. requestSync
     * itself then ignores the request if a run for the same account is already in flight.
     */
    @Override
    public void onConnected(ConnectionItem connection) {
        if (connection instanceof AccountItem) {
            String account = ((AccountItem)connection).getAccount();
            if (account != null) {
                String accountName = Jid.getBareAddress(account);
                if (accountName != null) {
                    if (canRetrySync(accountName)) {
                        DebugLog.d("LocalContactSyncManager", "Connection detected: starting sync contacts...");
                        requestSync(accountName);
                    }
                }
            }
        }
    }
    
    /**
     * One existing raw contact: its provider row id and stored phone.
     */
    class RawPhone
    {
    	public int raw;
    	public String phone;
    	
    	public RawPhone(int raw, String phone)
    	{
    		this.raw = raw;
    		this.phone = phone;
    	}
    }
    
    /**
     * One existing local group: its provider row id and title. Only the id is read, when the group
     * is hidden.
     */
    class RawGroup
    {
    	public int id;
    	public String title;
    	
    	public RawGroup(int id, String title)
    	{
    		this.id = id;
    		this.title = title;
    	}
    }

}
