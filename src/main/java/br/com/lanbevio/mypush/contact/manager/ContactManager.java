/*
 * Manages the contacts and pub-sub groups that a sync adapter stores in the Android contacts
 * provider under this app's account type, reading them back as chat-layer contact objects and
 * driving group leave and delete actions. Lookups query RawContacts or Groups through the nested
 * query holder classes, which pair a projection with matching column-index constants. When a group
 * row is missing, an asynchronous sync is requested through LocalContactsSyncManager. Callers
 * waiting on the same group share one request, and a group reported as removed is not requested
 * again until resetSyncCount clears the list. Leave and delete show a confirmation dialog, call
 * the web service, then rewrite the local group row.
 */
package br.com.lanbevio.mypush.contact.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.contact.ContactWebServiceHelper;
import br.com.lanbevio.mypush.contact.model.LocalContact;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.search.model.ContactGroupSearchItem;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.extension.pubsub.PubSubContact;
import com.dorrotro.android.data.extension.pubsub.PubSubPermissions;
import com.dorrotro.android.data.message.ChatContact;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.xmpp.address.Jid;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactManager {

    /**
     * The four user columns are aliases of the provider's generic sync columns; the group
     * constants below reuse the same four names, so a column's meaning depends on whether
     * RawContacts or Groups is queried.
     */
    public static String USERNAME_COLUMN = "sync1";
    public static String PHONE_COLUMN = "sync2";
    public static String AVATAR_COLUMN = "sync3";
    public static String MYPUSHID_COLUMN = "sync4";

    public static String GROUPID_COLUMN = "sync1";
    public static String GROUPISNEW_COLUMN = "sync2";
    public static String GROUPPERMISSIONS_COLUMN = "sync3";
    public static String GROUPTYPE_COLUMN = "sync4";

    /**
     * Built once in the static block and registered with the application, so every caller shares
     * the pending-sync and removed-group state below.
     */
    private static final ContactManager instance;

    private final MyPushApplication application;

    /**
     * Group id to the listeners waiting on that group's in-flight sync; an entry exists only while
     * a request is outstanding, and access is guarded by synchronizing on this map.
     */
    private final HashMap<String, List<Listener<AbstractContact>>> groupSyncing;
    /**
     * Group ids whose sync reported the group as removed; while listed, lookups of those groups
     * get empty permissions and no new sync request.
     */
    private final List<String> groupRemoved;

    static {
        instance = new ContactManager();
        instance.application.addManager(instance);
    }

    public static ContactManager getInstance() {
        return instance;
    }

    private ContactManager() {
        // Assumes the shared Application instance is a MyPushApplication; the cast fails
        // otherwise.
        this.application = (MyPushApplication) com.dorrotro.android.data.Application.getInstance();
        this.groupSyncing = new HashMap<>();
        this.groupRemoved = new ArrayList<>();
    }

    public String getAccountType() {
        return this.application.getString(R.string.sync_account_type);
    }

    public boolean isPubSubContact(String user) {
        // A user counts as a pub-sub group when the server part of its address starts with
        // "pubsub."; null or empty users are never groups.
        return user != null && !user.isEmpty() && Jid.getServer(user).startsWith("pubsub.");
    }

    /**
     * Group addresses are delegated to the group lookup; any other user is looked up by name in
     * the app's raw contacts, falling back to a plain ChatContact when there is no row or anything
     * fails. The async listener is used only on the group path.
     */
    public AbstractContact getBestContact(String account, String user, Listener<AbstractContact> async) {
        if (isPubSubContact(user))
            return getPubSubGroupContact(account, user, async);

        String bareAccount = XmppManager.getCurrentXmppAccount();
        // The returned contact is built for the current account, while the query below filters on
        // the account passed in.
        LocalContact result = new LocalContact(bareAccount, user);
        Cursor cursor = null;

        try {
            String userWithPrefix = Jid.getName(user);
            String[] selectArgs = ContactGet.getSelectionArgs(Jid.getBareAddress(account), userWithPrefix);

            cursor = this.application
                .getContentResolver()
                .query(ContactGet.CONTENT_URI, ContactGet.PROJECTION, ContactGet.SELECTION , selectArgs, null);

            if (cursor != null && cursor.moveToNext()) {
                // Both the QUERY_ID and CONTACT_ID indices point at column 1,
                // RawContacts.CONTACT_ID, so the contact id is the aggregate contact and setId
                // gets the raw contact _ID.
                result.setContactId(Long.parseLong(cursor.getString(ContactGet.QUERY_ID)));
                result.setId(Long.parseLong(cursor.getString(ContactGet.ID)));
                result.setDisplayName(cursor.getString(ContactGet.DISPLAY_NAME));
                result.setPhoneNumber(cursor.getString(ContactGet.PHONE_COLUMN));

                String remoteAvatar = cursor.getString(ContactGet.REMOTE_AVATAR);
                // An empty avatar column means no avatar; otherwise only a case-insensitive "true"
                // counts, so "1" gives false.
                result.setHasAvatar(TextUtils.isEmpty(remoteAvatar) ? false : Boolean.parseBoolean(remoteAvatar));
            } else {
                result = null;
            }

        } catch (Exception ex) {
            // A query or number-parsing failure is treated like a missing row and turned into a
            // ChatContact below.
            result = null;
        } finally {
            try {
                // Close failures, including a null cursor when the query never ran, are swallowed
                // so the method always returns a contact.
                cursor.close();
            } catch (Exception e) { }
        }

        if (result == null)
            return new ChatContact(account, user);

        return result;
    }

    /**
     * Clearing the removed list lets groups that were reported removed be synced again on their
     * next lookup.
     */
    public void resetSyncCount() {
        this.groupRemoved.clear();
    }

    /**
     * Reads the group row for the id embedded in the user's name; when it is missing, the contact
     * is returned at once with a placeholder title and, if allowed, filled in later when the sync
     * listener fires.
     */
    private AbstractContact getPubSubGroupContact(String account, String user, Listener<AbstractContact> async) {
        PubSubContact result = new PubSubContact(account, user);

        Cursor cursor = null;
        try {

            // The group id is the text after the first colon of the address's name part, so a name
            // of "x:42" gives "42"; a user with no colon gives an empty id, which never starts a
            // sync.
            String groupId = user != null && user.contains(":") ? Jid.getName(user).split(":")[1] : "";
            String[] selectArgs = GroupGet.getSelectionArgs(Jid.getBareAddress(account), groupId);

            cursor = this.application
                    .getContentResolver()
                    .query(GroupGet.CONTENT_URI, GroupGet.PROJECTION, GroupGet.SELECTION , selectArgs, null);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    result.setTitle(cursor.getString(GroupGet.GROUP_NAME));
                    result.setPermissions(GroupGet.getPermissions(cursor));
                    result.setType(GroupGet.getGroupType(cursor));
                    result.setSync(true);

                } else {
                    result.setSync(false);
                    // A group already reported removed gets a permissions object built from fixed
                    // arguments instead of whatever the caller would otherwise see.
                    if (this.groupRemoved.contains(groupId))
                        result.setPermissions(new PubSubPermissions(false, false, false, -1));

                    // A sync is started only when the caller supplied a listener, the id is
                    // non-empty and the group is not in the removed list; otherwise the title
                    // stays a fixed "unavailable" placeholder.
                    if (async != null && !TextUtils.isEmpty(groupId) && groupCanSync(groupId)) {
                        result.setTitle("carregando nome...");
                        syncGroup(result, groupId, async);
                    } else {
                        result.setTitle("nome indisponível");
                    }
                }
            }

        } catch (Exception ex) {
        } finally {
            try {
                cursor.close();
            } catch (Exception e) { }
        }

        return result;
    }

    /**
     * Coalesces concurrent requests per group: each listener is queued, but only the first caller,
     * which finds the list empty, sends the request to LocalContactsSyncManager.
     */
    private void syncGroup(PubSubContact contact, String groupIdStr, Listener<AbstractContact> listener) {
        synchronized (this.groupSyncing) {
            List<Listener<AbstractContact>> listeners = this.groupSyncing.containsKey(groupIdStr) ? this.groupSyncing.get(groupIdStr) : new ArrayList<Listener<AbstractContact>>();
            listeners.add(listener);
            this.groupSyncing.put(groupIdStr, listeners);
            // A second or later caller only waits; its listener is notified by the first request's
            // callback.
            if (listeners.size() > 1)
                return;
        }

        LocalContactsSyncManager.getInstance().requestSyncGroup(contact.getAccount(), groupIdStr,
                new LocalContactsSyncManager.OnGroupSyncCompletedListener() {
                    @Override
                    public void onGroupSyncCompleted(ContactGroupSearchItem group, boolean removed) {
                        if (removed) {
                            // A group reported removed is remembered so later lookups stop
                            // requesting it.
                            updateGroupCanSync(groupIdStr);
                        }

                        if (group != null) {
                            contact.setTitle(group.getName());
                            contact.setSync(true);
                        } else {
                            // With no group data the title falls back to "Grupo " plus the id, for
                            // example "Grupo 42", and the sync flag is left unchanged.
                            contact.setTitle("Grupo " + groupIdStr);
                        }

                        synchronized (groupSyncing) {
                            // Every queued listener gets the same mutated contact object, then the
                            // entry is dropped so the next lookup of this group can start a fresh
                            // request.
                            if (groupSyncing.containsKey(groupIdStr)) {
                                for (Listener<AbstractContact> listener : groupSyncing.get(groupIdStr)) {
                                    listener.onResponse(ContactManager.this, contact);
                                }
                                groupSyncing.remove(groupIdStr);
                            }
                        }
                    }
                });

    }

    /**
     * Removed groups are skipped until resetSyncCount clears the list.
     */
    private boolean groupCanSync(String groupId) {
        return !(groupRemoved.contains(groupId));
    }

    private void updateGroupCanSync(String groupId) {
        if (!groupRemoved.contains(groupId))
            groupRemoved.add(groupId);
    }

    /**
     * Runs a blocking provider query and returns the current account's raw contacts whose primary
     * display name contains the filter; any failure, including a null filter, yields the items
     * collected so far, usually an empty list.
     */
    public List<LocalContactSearchItem> searchLocalContactsSync(String contactNameFilter) {
        Cursor cursor = null;

        List<LocalContactSearchItem> members = new ArrayList<>();

        try {
            // The filter is pasted into the LIKE literal with single quotes doubled, so "O'Neil"
            // becomes LIKE '%O''Neil%'; the account name and type are bound as the two ?
            // arguments.
            String selection = ContactsQuery.FILTER_SELECTION.replace("{0}", contactNameFilter.replace("'", "''"));

            cursor = this.application
                    .getContentResolver()
                    .query(ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION, selection ,
                            new String[]{ Jid.getBareAddress(XmppManager.getCurrentXmppAccount()), this.getAccountType() }, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocalContactSearchItem item = new LocalContactSearchItem();
                    item.setId(cursor.getLong(ContactsQuery.CONTACT_ID));
                    item.setName(cursor.getString(ContactsQuery.DISPLAY_NAME));
                    item.setUsername(cursor.getString(ContactsQuery.USERNAME_COLUMN));

                    members.add(item);
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                cursor.close();
            } catch (Exception e) { }
        }

        return members;
    }

    /**
     * Runs the blocking search on the application's background pool and delivers the list on the
     * UI thread. The query string is passed as the sender so the receiver can tell which search a
     * result belongs to.
     */
    public void searchLocalContactAsync(final String query, final Listener<List<LocalContactSearchItem>> responseListener) {
        this.application.runInBackgroundPool(new Runnable() {
            @Override
            public void run() {
                final List<LocalContactSearchItem> contacts = ContactManager.this.searchLocalContactsSync(query);
                com.dorrotro.android.data.Application.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onResponse(query, contacts);
                    }
                });
            }
        }, "ContactManager.searchLocalContactAsync");
    }

    /* GROUPS SyncAdapter */
    public static class ContactGroupsQuery {

        public static final Uri CONTENT_URI = ContactsContract.Groups.CONTENT_URI;

        /**
         * Lists the visible groups of the logged account that carry a non-empty remote group id in
         * the group-id sync column.
         */
        public static final String SELECTION = ContactsContract.Groups.ACCOUNT_NAME + " = ? AND " + ContactsContract.Groups.ACCOUNT_TYPE + " = ? AND " +
                ContactsContract.Groups.GROUP_VISIBLE + " <> 'false' AND " + GROUPID_COLUMN + " <> '' AND " +
                GROUPID_COLUMN + " IS NOT NULL ";

        /**
         * FILTER_SELECTION leaves a {0} placeholder in the LIKE pattern that callers replace with
         * the title filter.
         */
        public static final String FILTER_SELECTION = SELECTION + " AND " + ContactsContract.Groups.TITLE + " LIKE '%{0}%' ";

        /**
         * Groups marked as new sort first by the stored text in the flag column, then by title
         * ignoring case.
         */
        public static final String SORT_ORDER = GROUPISNEW_COLUMN + " DESC, " + ContactsContract.Groups.TITLE + " COLLATE NOCASE ASC";

        public static final String[] PROJECTION = new String[]{
                ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE,
                GROUPID_COLUMN,
                GROUPISNEW_COLUMN
                , GROUPPERMISSIONS_COLUMN
                , GROUPTYPE_COLUMN,

        };

        /**
         * Indices follow PROJECTION; REMOTE_ID and QUERY_ID both name column 2, the group-id sync
         * column.
         */
        public static final int ID = 0;
        public static final int TITLE = 1;
        public static final int REMOTE_ID = 2;

        public static final int QUERY_ID = 2;
        public static final int IS_NEW = 3;
        public static final int PERMISSIONS = 4;
        public static final int GROUP_TYPE = 5;


        /**
         * Uses the logged account, unlike ContactGet and GroupGet, which accept an explicit
         * account.
         */
        public static String[] getSelectionArgs() {
            return new String[]{
                    Jid.getBareAddress(XmppManager.getLoggedXmppAccount()),
                    ContactManager.getInstance().getAccountType()
            };
        }

        /**
         * Only a case-insensitive "true" in the flag column counts; null or any other text gives
         * false.
         */
        public static boolean getIsNew(Cursor cursor) {
            boolean result = false;
            try {
                result = Boolean.parseBoolean(cursor.getString(IS_NEW));
            } catch (Exception ex) {
            }

            return result;
        }

        /**
         * A missing or non-numeric type column yields 0.
         */
        public static int getGroupType(Cursor cursor) {
            int result = 0;
            try {

                result = Integer.parseInt(cursor.getString(GROUP_TYPE));
            } catch (Exception ex) {
            }

            return result;
        }

        /**
         * Parses the permissions column as JSON; a parse error, a missing column or a null result
         * falls back to a permissions object built from fixed arguments.
         */
        public static PubSubPermissions getPermissions(Cursor cursor) {
            PubSubPermissions result;
            try {

                String permissions = cursor.getString(PERMISSIONS);
                Gson gson = new GsonBuilder().create();
                Type permissionsType = new TypeToken<PubSubPermissions>() {}.getType();
                result = gson.fromJson(permissions, permissionsType);
                if (result == null) throw new Exception();


            } catch (Exception ex) {
                result = new PubSubPermissions(false, false, true, -1);
            }

            return result;
        }

    }

    /**
     * Holder for the raw-contact listing query: the account filter, a name filter with a {0}
     * placeholder, a sort order and the projection the index constants refer to.
     */
    public static class ContactsQuery {

        public static final Uri CONTENT_URI = ContactsContract.RawContacts.CONTENT_URI;

        public static final String SELECTION = ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? ";

        public static final String ALL_CONTACTS_FILTER       = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " LIKE '%{0}%' ";
        public static final String FILTER_SELECTION = SELECTION + " AND " + ALL_CONTACTS_FILTER;

        public static final String SORT_ORDER = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " COLLATE NOCASE ASC";

        /**
         * CONTACT_ID and DISPLAY_NAME_PRIMARY appear twice so the photo-thumbnail and sort-key
         * indices, 7 and 8, can read them from their own positions.
         */
        public static final String[] PROJECTION = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.CONTACT_ID, // QUERY ID
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                ContactManager.USERNAME_COLUMN,
                ContactManager.PHONE_COLUMN,
                AVATAR_COLUMN,

                MYPUSHID_COLUMN,

                ContactsContract.RawContacts.CONTACT_ID, // PHOTO THUMBNAIL DATA
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY  // SORT KEY
        };

        public static final int ID = 0;
        public static final int CONTACT_ID = 1;
        public static final int DISPLAY_NAME = 2;
        public static final int USERNAME_COLUMN = 3;
        public static final int PHONE_COLUMN = 4;
        public static final int REMOTE_AVATAR = 5;

        public static final int MYPUSH_ID = 6;
        /**
         * QUERY_ID and CONTACT_ID share column 1.
         */
        public static final int QUERY_ID = 1;
        public static final int PHOTO_THUMBNAIL_DATA = 7;
        public static final int SORT_KEY = 8;

        public static String[] getSelectionArgs() {
            return new String[]{
                    Jid.getBareAddress(XmppManager.getLoggedXmppAccount()),
                    ContactManager.getInstance().getAccountType()
            };
        }

        /**
         * Returns -1 when the MYPUSHID column is missing or not a valid long.
         */
        public static long getMyPushId(Cursor cursor) {
            long result;
            try {
                String stringId = cursor.getString(MYPUSH_ID);
                result = Long.parseLong(stringId);
            } catch (Exception ex) {
                result = -1;
            }

            return result;
        }

    }

    /**
     * Holder for the single-contact lookup used by getBestContact: matches account name, account
     * type and the username column.
     */
    public static class ContactGet {

        static final Uri CONTENT_URI = ContactsContract.RawContacts.CONTENT_URI;

        static final String SELECTION = ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND " +
                ContactManager.USERNAME_COLUMN + " = ? ";

        static final String[] PROJECTION = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                ContactManager.USERNAME_COLUMN,
                ContactManager.PHONE_COLUMN,
                AVATAR_COLUMN,
                ContactsContract.RawContacts.CONTACT_ID
        };

        static final int ID = 0;
        static final int CONTACT_ID = 1;
        static final int DISPLAY_NAME = 2;
        static final int USERNAME_COLUMN = 3;
        static final int PHONE_COLUMN = 4;
        static final int REMOTE_AVATAR = 5;

        static final int QUERY_ID = 1;
        /**
         * Column 6 repeats RawContacts.CONTACT_ID.
         */
        static final int PHOTO_THUMBNAIL_DATA = 6;

        /**
         * A null account falls back to the logged account's bare address; the account type always
         * comes from the app's sync account type string.
         */
        static String[] getSelectionArgs(String account, String userName) {
            return new String[]{
                    account == null ? Jid.getBareAddress(XmppManager.getLoggedXmppAccount()) : account,
                    ContactManager.getInstance().getAccountType(),
                    userName
            };
        }

    }

    /**
     * Holder for the single-group lookup used by the group path of getBestContact, matching on the
     * group-id sync column.
     */
    public static class GroupGet {

        static final Uri CONTENT_URI = ContactsContract.Groups.CONTENT_URI;

        static final String SELECTION = ContactsContract.Groups.ACCOUNT_NAME + " = ? AND " + ContactsContract.Groups.ACCOUNT_TYPE + " = ? AND " +
                GROUPID_COLUMN + " = ? ";

        static final String[] PROJECTION = new String[]{
                ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE,
                GROUPID_COLUMN,
                GROUPPERMISSIONS_COLUMN,
                GROUPTYPE_COLUMN
        };

        /**
         * These indices differ from ContactGroupsQuery because this projection has no new-flag
         * column, so permissions sit at 3 and type at 4.
         */
        static final int ID = 0;
        static final int GROUP_NAME = 1;
        static final int GROUP_ID = 2;
        static final int PERMISSIONS = 3;
        static final int GROUP_TYPE = 4;

        /**
         * QUERY_ID points at column 1, the title.
         */
        static final int QUERY_ID = 1;

        static String[] getSelectionArgs(String account, String userName) {
            return new String[]{
                    account == null ? Jid.getBareAddress(XmppManager.getLoggedXmppAccount()) : account,
                    ContactManager.getInstance().getAccountType(),
                    userName
            };
        }

        /**
         * An empty or missing column is rejected before parsing; any failure falls back to the
         * same fixed permissions as ContactGroupsQuery.getPermissions.
         */
        public static PubSubPermissions getPermissions(Cursor cursor) {
            PubSubPermissions result;
            try {

                String stringPermissions = cursor.getString(PERMISSIONS);
                if (TextUtils.isEmpty(stringPermissions)) {
                    throw new Exception();
                }
                Gson gson = new GsonBuilder().create();
                Type permissionsType = new TypeToken<PubSubPermissions>() {}.getType();
                result = gson.fromJson(stringPermissions, permissionsType);
                if (result == null) throw new Exception();


            } catch (Exception ex) {
                result = new PubSubPermissions(false, false, true, -1);
            }

            return result;
        }

        /**
         * A missing or non-numeric type column yields 0.
         */
        public static int getGroupType(Cursor cursor) {
            int result = 0;
            try {

                result = Integer.parseInt(cursor.getString(GROUP_TYPE));
            } catch (Exception ex) {
            }

            return result;
        }

    }

    /**
     * Callback used by the async lookups and group actions; the sender is whatever object delivers
     * the response.
     */
    public interface Listener<T> {

        /**
         * The sender is the query string for contact search, this manager for group sync, and the
         * web-service listener for leave and delete.
         */
        void onResponse(Object sender, T item);

    }

    /**
     * Asks for confirmation, then calls the leave-group web service behind a blocking progress
     * dialog. On success the passed permissions object is changed in place and the group row is
     * rewritten. The listener gets true only when the server answered "true" and the local update
     * did not throw.
     */
    public void leaveGroup(final Context context, final String groupTitle, final String groupId, final PubSubPermissions permissions, final Listener<Boolean> responseListener) {
        DialogInterface.OnClickListener onSuccess = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Back presses are ignored and the dialog is not cancelable, so only a response
                // handler closes it.
                final ProgressDialog progressDialog = new ProgressDialog(context) {
                    @Override public void onBackPressed() {}
                };

                progressDialog.setTitle(context.getString(R.string.group_loading_wait));
                progressDialog.setMessage(context.getString(R.string.group_leaving_group));
                progressDialog.setCancelable(false);

                progressDialog.show();

                final Response.Listener<String> requestSuccessListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        boolean hasError = false;
                        try {

                            // Any response other than a case-insensitive "true" counts as an
                            // error.
                            boolean isParticipant = Boolean.parseBoolean(response);
                            if (!isParticipant) throw new Exception();

                            permissions.setIsParticipant(false);

                            // The group is treated as deleted for this user once they are neither
                            // permitted nor owner; the negation of that is passed as a flag to the
                            // local update.
                            boolean deleted = !permissions.hasPermission()  && !permissions.isOwner();

                            LocalContactsSyncManager.getInstance().createOrUpdateAccountGroup(
                                    Jid.getBareAddress(XmppManager.getLoggedXmppAccount()), groupId, null,
                                    groupTitle, permissions, !deleted, false, true);

                        } catch (Exception e) {
                            hasError = true;
                        } finally {
                            // The progress dialog closes and a toast shows in both outcomes before
                            // the listener is called.
                            progressDialog.cancel();
                            Toast.makeText(context, context.getString(hasError ? R.string.group_leave_error : R.string.group_leave_ok), Toast.LENGTH_LONG).show();
                        }

                        if (responseListener != null)
                            responseListener.onResponse(this, !hasError);

                    }
                };

                // Error responses close the dialog, show the leave-error toast and report false
                // without touching local data.
                final AuthErrorListener errorListener = new AuthErrorListener() {
                    @Override
                    public void onAuthErrorResponse(VolleyError error) {
                        progressDialog.cancel();
                        Toast.makeText(context, context.getString(R.string.group_leave_error), Toast.LENGTH_LONG).show();

                        if (responseListener != null)
                            responseListener.onResponse(this, false);
                    }
                };

                ContactWebServiceHelper.leaveGroup(context, groupId, requestSuccessListener, errorListener, null);

            }
        };

        MyPushAlertDialog alertDialog = new MyPushAlertDialog(context, onSuccess, null);
        alertDialog.showWarning(R.string.group_confirm_exit, R.string.alert_title);

    }

    /**
     * Same flow as leaveGroup, but the local row is rewritten with fixed permission arguments, a
     * null title and false flags. A group type of 2 selects the alternate "sac" confirmation,
     * progress and result strings.
     */
    public void deleteGroup(final Context context, final String groupId, long groupType, final Listener<Boolean> responseListener) {
        final boolean isSacGroup = groupType == 2;
        DialogInterface.OnClickListener onSuccess = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final ProgressDialog progressDialog = new ProgressDialog(context) {
                    @Override public void onBackPressed() {}
                };

                progressDialog.setTitle(context.getString(R.string.group_loading_wait));
                progressDialog.setMessage(context.getString(isSacGroup ? R.string.group_sac_deleting_group : R.string.group_deleting_group));
                progressDialog.setCancelable(false);

                progressDialog.show();

                final Response.Listener<String> requestSuccessListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        boolean hasError = false;
                        try {

                            boolean isDeleted = Boolean.parseBoolean(response);
                            if (!isDeleted) throw new Exception();

                            // The local update uses the current account, whereas leaveGroup uses
                            // the logged account.
                            LocalContactsSyncManager.getInstance().createOrUpdateAccountGroup(
                                    Jid.getBareAddress(XmppManager.getCurrentXmppAccount()), groupId, null,
                                    null, new PubSubPermissions(false, false, false, -1), false, false, false);

                        } catch (Exception e) {
                            hasError = true;
                        } finally {
                            progressDialog.cancel();

                            // The toast message depends on both the group type and the outcome,
                            // giving four possible strings.
                            int messageId = 0;
                            if (isSacGroup)
                                messageId = hasError ? R.string.group_sac_delete_error : R.string.group_sac_delete_ok;
                            else
                                messageId = hasError ? R.string.group_delete_error : R.string.group_delete_ok;

                            Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG).show();
                        }

                        if (responseListener != null)
                            responseListener.onResponse(this, !hasError);

                    }
                };

                final AuthErrorListener errorListener = new AuthErrorListener() {
                    @Override
                    public void onAuthErrorResponse(VolleyError error) {
                        progressDialog.cancel();
                        Toast.makeText(context, context.getString(isSacGroup ? R.string.group_sac_delete_error : R.string.group_delete_error), Toast.LENGTH_LONG).show();

                        if (responseListener != null)
                            responseListener.onResponse(this, false);
                    }
                };

                ContactWebServiceHelper.deleteGroup(context, groupId, requestSuccessListener, errorListener, null);

            }
        };

        MyPushAlertDialog alertDialog = new MyPushAlertDialog(context, onSuccess, null);
        alertDialog.showWarning(isSacGroup ? R.string.group_sac_confirm_delete : R.string.group_confirm_delete, R.string.alert_title);

    }

}
