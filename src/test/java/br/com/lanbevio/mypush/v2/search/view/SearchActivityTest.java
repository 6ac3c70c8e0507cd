/*
 * Tests the global search screen. Typed text becomes one request to the search endpoint, whose
 * results fill tabs that show counts and lists. Device contacts that match the text are merged
 * into the contacts tab. A content provider registered under the contacts authority supplies those
 * device contacts. Helpers find the SearchView by type and read the user names shown in the
 * contacts tab. Lists are read from fragments held by the SearchFragmentsManager singleton, and
 * each test ends by taking the screen through pause, stop and destroy. The paging test checks that
 * a later page adds only server contacts and that a failed page is asked for again.
 */
package br.com.lanbevio.mypush.v2.search.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.search.model.ContactSearchItem;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.testing.ReadOnlyProvider;
import br.com.lanbevio.mypush.testing.TestUsers;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static void logIn() {
        // No first name is stored; the id 7 is what the search body must carry as ownerId.
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "token-1");
        user.setId(7);
        UserDbHelper.createOrUpdate(user);
    }

    /**
     * Depth-first search: returns the view itself when it has the type, else the first match among
     * its children in order, else null; the tests use it to reach the SearchView without an id.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void typedTextSearchesEverythingAndAFoundPlaceOpens() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/search/global", 200, "{\"channels\":[],\"contacts\":[],\"groups\":[],"
                    + "\"places\":[{\"id\":42,\"name\":\"Padaria\",\"description\":\"Pães\"}],\"totalPlaces\":1}");

            ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
                    SearchActivity.getActivityIntent(RuntimeEnvironment.getApplication())).setup();
            SearchActivity activity = screen.get();
            // Idling runs the main-thread work that setup posted before the query is set.
            shadowOf(Looper.getMainLooper()).idle();
            SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
            searchView.setQuery("p", false);
            // Two queries are set in a row; the assertions below expect a single request, for
            // "pad" with the trailing space trimmed, and none for the one letter.
            searchView.setQuery("pad ", false);

            LocalBackend.await(() -> backend.last("POST", "/search/global") != null);
            assertEquals(1, backend.requests.stream().filter(r -> r.path.equals("/search/global")).count()); // none for "p"
            JSONObject body = new JSONObject(backend.last("POST", "/search/global").body);
            assertEquals("pad", body.getString("filter"));
            assertEquals(7, body.getLong("ownerId"));
            assertEquals(0, body.getInt("page"));
            // The first request asks for page 0 with 15 rows per page.
            assertEquals(15, body.getInt("pageSize"));

            TabLayout tabs = (TabLayout) activity.findViewById(R.id.viewPagerTabLayout);
            // The places tab, at index 1, puts the result count in parentheses before its title,
            // here "(1) " from totalPlaces 1.
            LocalBackend.await(() -> ("(1) " + activity.getString(R.string.search_fragment_places_title))
                    .equals(String.valueOf(tabs.getTabAt(1).getText())));
            ListView places = (ListView) SearchFragmentsManager.getInstance().getSearchPlacesFragment()
                    .getView().findViewById(R.id.searchListView);
            LocalBackend.await(() -> places.getAdapter().getCount() == 1);
            // performItemClick needs a row view, so one is built from the adapter for position 0;
            // the click must start the place screen with place id 42.
            places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlaceActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(42, next.getLongExtra(PlaceActivity.PLACE_ID_EXTRA, -1));
            screen.pause().stop().destroy(); // its tabs are kept for the next search screen
        }
    }

    /** The device's contacts, where the chat account keeps one contact called Carla. */
    public static class PhoneContacts extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI) && selection.contains("%car%")) {
                // MatrixCursor.addRow needs exactly one value per projected column, so this
                // nine-value row fits only a nine-column projection.
                cursor.addRow(new Object[] {1, 5, "Carla", "carla", "+5511988887777", null, 53, 5, "Carla"});
            }
            return cursor;
        }
    }

    @Test
    public void contactsOfThePhoneThatMatchJoinThoseTheServerFound() throws Exception {
        // Registering under ContactsContract.AUTHORITY sends the app's contacts queries to
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        TestUsers.logInToChat();
        try (LocalBackend backend = new LocalBackend()) {
            // The server finds one contact; with the one from the phone, the contacts tab at index
            // 2 shows "(2)" and its list two rows.
            backend.answer("POST", "/search/global", 200, "{\"channels\":[],\"places\":[],\"groups\":[],"
                    + "\"contacts\":[{\"id\":52,\"username\":\"chattest2\",\"firstName\":\"Ana Carvalho\"}],\"totalContacts\":1}");

            ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
                    SearchActivity.getActivityIntent(RuntimeEnvironment.getApplication())).setup();
            SearchActivity activity = screen.get();
            shadowOf(Looper.getMainLooper()).idle();
            find(activity.getWindow().getDecorView(), SearchView.class).setQuery("car", false);

            TabLayout tabs = (TabLayout) activity.findViewById(R.id.viewPagerTabLayout);
            LocalBackend.await(() -> ("(2) " + activity.getString(R.string.search_fragment_contacts_title))
                    .equals(String.valueOf(tabs.getTabAt(2).getText())));
            ListView contacts = (ListView) SearchFragmentsManager.getInstance().getSearchContactsFragment()
                    .getView().findViewById(R.id.searchListView);
            LocalBackend.await(() -> contacts.getAdapter().getCount() == 2);
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aLaterPageAddsOnlyTheServersContactsAndAFailedPageIsAskedAgain() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        TestUsers.logInToChat();
        try (LocalBackend backend = new LocalBackend()) {
            StringBuilder page = new StringBuilder();
            // Builds 15 contacts, ids 100 to 114 and user names carlos0 to carlos14: a full page
            // of 15 while totalContacts says 16.
            for (int i = 0; i < 15; i++) {
                page.append(i == 0 ? "" : ",").append("{\"id\":").append(100 + i)
                        .append(",\"username\":\"carlos").append(i).append("\",\"firstName\":\"Carlos ").append(i).append("\"}");
            }
            backend.answer("POST", "/search/global", 200, "{\"channels\":[],\"places\":[],\"groups\":[],"
                    + "\"contacts\":[" + page + "],\"totalContacts\":16}");

            ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
                    SearchActivity.getActivityIntent(RuntimeEnvironment.getApplication())).setup();
            SearchActivity activity = screen.get();
            shadowOf(Looper.getMainLooper()).idle();
            find(activity.getWindow().getDecorView(), SearchView.class).setQuery("car", false);
            LocalBackend.await(() -> contacts().size() == 16); // with Carla of the phone

            // The next page is refused with 500; loadOneMorePage is expected to return true, and
            // the wait confirms that a second request went out.
            backend.answer("POST", "/search/global", 500, "{}");
            assertEquals(true, activity.loadOneMorePage());
            LocalBackend.await(() -> backend.requests.stream().filter(r -> r.path.equals("/search/global")).count() == 2);
            backend.answer("POST", "/search/global", 200, "{\"channels\":[],\"places\":[],\"groups\":[],"
                    + "\"contacts\":[{\"id\":200,\"username\":\"carlota\",\"firstName\":\"Carlota\"}]}");
            LocalBackend.await(activity::loadOneMorePage); // the failed page is asked again
            LocalBackend.await(() -> contacts().contains("carlota"));
            // The retried request asks again for page 1, the page that failed; the 16 names of the
            // first load plus the one server contact of this page give 17.
            assertEquals(1, new JSONObject(backend.last("POST", "/search/global").body).getInt("page"));
            assertEquals(17, contacts().size()); // Carla of the phone only once
            screen.pause().stop().destroy();
        }
    }

    /** The user names in the contacts tab. */
    private static List<String> contacts() {
        // Returns an empty list when the contacts fragment has no view yet or its list has no
        // adapter, so waits on it can start before the tab is built.
        List<String> names = new ArrayList<>();
        View page = SearchFragmentsManager.getInstance().getSearchContactsFragment().getView();
        ListAdapter list = page == null ? null : ((ListView) page.findViewById(R.id.searchListView)).getAdapter();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            // Each item is cast to ContactSearchItem, so every row of the contacts list must hold
            // one.
            names.add(((ContactSearchItem) list.getItem(i)).getUsername());
        }
        return names;
    }
}
