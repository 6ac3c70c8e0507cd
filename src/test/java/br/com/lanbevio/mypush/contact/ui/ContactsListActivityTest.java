/*
 * Robolectric tests that drive ContactsListActivity against a LocalBackend, which answers HTTP
 * calls by method and path and records each request it receives. Each test prepares a logged-in
 * user, stored contacts or a phone-book provider before building the activity. It then switches
 * ViewPager pages, drains the main looper and polls with LocalBackend.await until asynchronous
 * loads land. Finally it checks the recorded request bodies, list rows, started intents or the
 * contact database.
 */
package br.com.lanbevio.mypush.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.view.View;
import android.widget.ListView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.contact.model.ContactDbHelper;
import br.com.lanbevio.mypush.contact.model.ContactEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.testing.ReadOnlyProvider;
import br.com.lanbevio.mypush.testing.TestUsers;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {

    @Test
    public void aContactFoundOnTheServerOpensAChatWithHim() throws Exception {
        // Logs in before the activity is built, so the search request carries the logged-in user's
        // id.
        TestUsers.logInToChat();
        // try-with-resources closes the backend even when an assertion fails.
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/contacts/contact/search", 200,
                    "[{\"userId\":52,\"username\":\"chattest2\",\"firstName\":\"Bia\",\"lastName\":\"Souza\"}]");

            ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
            // Draining the main looper runs work the activity posted during setup, before the
            // pager is switched.
            shadowOf(Looper.getMainLooper()).idle();
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();

            // The remote search runs off the main thread, so the test polls until the backend has
            // recorded it.
            LocalBackend.await(() -> backend.last("POST", "/contacts/contact/search") != null);
            // Later page requests now get an empty array, which ends the paging after the first
            // result.
            backend.answer("POST", "/contacts/contact/search", 200, "[]"); // no second page
            JSONObject body = null;
            // Keeps only the first search request, so a later page-1 request cannot overwrite the
            // page-0 body being checked.
            for (LocalBackend.Request request : backend.requests) {
                if (body == null && request.path.equals("/contacts/contact/search")) {
                    body = new JSONObject(request.body);
                }
            }
            // Expects 51 as the id of the user TestUsers logged in, and page numbering to start at
            // 0.
            assertEquals(51, body.getLong("userId"));
            assertEquals(0, body.getInt("page"));

            RemoteContactsListFragment remote = null;
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof RemoteContactsListFragment) {
                    remote = (RemoteContactsListFragment) fragment;
                }
            }
            ListView list = remote.getListView();
            // Rows arrive asynchronously, so the click must wait until the adapter holds at least
            // one.
            LocalBackend.await(() -> list.getAdapter().getCount() > 0);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(ContactChatViewer.class.getName(), chat.getComponent().getClassName());
            // The chat is addressed by the XMPP form of the clicked row's username, and the
            // current account is passed alongside it.
            assertEquals(XmppManager.getXmppUser("chattest2"), chat.getStringExtra("user"));
            assertEquals(XmppManager.getCurrentXmppAccount(), chat.getStringExtra("account"));
        }
    }

    @Test
    public void aLongPressOnTheNewGroupRowOpensNoMenu() throws Exception {
        // Registers PhoneBook under the contacts authority, so the activity's phone-book queries
        // hit it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        UserEntity user = new UserEntity();
        user.setId(61);
        user.setUserName("bia");
        user.setToken("token-bia");
        UserDbHelper.createOrUpdate(user);
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/contacts/contact/search", 200, "[]");
            ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            ContactGroupsListFragment groups = null;
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ContactGroupsListFragment) {
                    groups = (ContactGroupsListFragment) fragment;
                }
            }
            ListView list = groups.getListView();
            // The groups list has a header, so the cursor is read through the wrapped adapter; a
            // non-null cursor means the groups have loaded.
            LocalBackend.await(() -> ((CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCursor() != null);
            // The first child is the row the test name calls the new-group row; false means no
            // context menu was shown for it.
            assertFalse(list.showContextMenuForChild(list.getChildAt(0)));
        }
    }

    @Test
    public void aContactSearchStillShowsOnlyItsMatchesAfterTheScreenTurns() throws Exception {
        UserEntity user = new UserEntity();
        user.setId(61);
        user.setUserName("bia");
        user.setToken("token-bia");
        UserDbHelper.createOrUpdate(user);
        // Stores two local contacts whose localId and phone are the name itself and whose username
        // is its lower case; only "Caio" should survive the search.
        for (String name : new String[] {"Ana", "Caio"}) {
            ContactEntity contact = new ContactEntity();
            contact.setLocalId(name);
            contact.setUsername(name.toLowerCase());
            contact.setPhone(name);
            ContactDbHelper.createOrUpdate(contact);
        }
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/contacts/contact/search", 200, "[]");
            ActivityController<ContactsListActivity> controller = Robolectric.buildActivity(ContactsListActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            ((ContactsListFragment) controller.get().getSupportFragmentManager().getFragments().get(0)).searchFor("Caio");
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            ContactsListFragment local = (ContactsListFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
            LocalBackend.await(() -> local.getView().findViewById(R.id.emptyMessage).getVisibility() == View.VISIBLE);
            // After recreation the list should still hold one row, the "Caio" match, rather than
            // both stored contacts.
            assertEquals(1, local.getListView().getAdapter().getCount());
        }
    }

    /** The device's phone book, holding one number. */
    public static class PhoneBook extends ReadOnlyProvider {
        /**
         * Counter for the ids handed out by insert.
         */
        private long rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Uses the caller's projection as the columns, or none when it is null.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[0]);
            if (uri.equals(Phone.CONTENT_URI)) {
                // MatrixCursor.addRow throws unless the projection has exactly two columns, so
                // callers must ask for two, with name then number.
                cursor.addRow(new Object[] {"Bia", "+55 11 99999-0000"});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1 and grow by one per insert; nothing is stored.
            return ContentUris.withAppendedId(uri, ++rows);
        }
    }

    @Test
    public void thePhoneBookIsMatchedOnTheServerAndTheMatchesAreKept() throws Exception {
        // The phone book provides the single number "+55 11 99999-0000" for the sync to send.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        TestUsers.logInToChat();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/users/searchPhones", 200, "[{\"userId\":52,\"localId\":\"Bia\",\"username\":\"chattest2\","
                    + "\"firstName\":\"Bia\",\"phone\":\"+5511999990000\",\"isUser\":true}]");
            backend.answer("POST", "/search/groups", 200, "[]");

            Robolectric.buildActivity(ContactsListActivity.class).setup();
            LocalBackend.await(() -> backend.last("POST", "/users/searchPhones") != null);
            // The uploaded body is a JSON array; the number is sent as the provider formatted it,
            // spaces and dash included.
            JSONArray phones = new JSONArray(backend.last("POST", "/users/searchPhones").body);
            assertEquals(1, phones.length());
            assertEquals("+55 11 99999-0000", phones.getJSONObject(0).getString("phone"));

            LocalBackend.await(() -> backend.last("POST", "/search/groups") != null);
            // Waiting only for the groups request is not enough, because the sync may still be
            // writing, so the test also waits for it to stop before reading the database.
            LocalBackend.await(() -> !LocalContactsSyncManager.getInstance().isSyncing());
            List<ContactEntity> kept = ContactDbHelper.getAllContacts();
            // Exactly one contact is kept, carrying the server's username and userId for the
            // matched number.
            assertEquals(1, kept.size());
            assertEquals("chattest2", kept.get(0).getUsername());
            assertEquals(52, kept.get(0).getUserId());
        } finally {
            // Reset in finally, so a failed assertion does not stop later tests in the same
            // process from syncing.
            LocalContactsSyncManager.alreadySyncedContactsInThisExcecution = false; // once per process, not per test
        }
    }
}
