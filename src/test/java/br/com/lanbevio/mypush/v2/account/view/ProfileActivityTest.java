/*
 * Covers the own-profile screen and its editor. Before each test, a logged-in user, ana, is stored
 * with id 7 and token tok-1. The first test loads a profile without names: the screen shows the
 * username and work name, and its empty-name entry opens ProfileEditActivity with the profile JSON
 * in DATA_PROFILE. The second test feeds the editor that JSON, types a name, saves it through the
 * menu and checks the POST body and the stored user. The third runs the keyword picker as a second
 * activity and hands its result back by hand.
 */
package br.com.lanbevio.mypush.v2.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;

/** J28: the own profile, and completing it in the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Has no firstName or lastName, which is what makes the empty-name entry visible; sex F is
     * only given here.
     */
    private static final String USER_WITHOUT_NAME = "{\"userId\":7,\"username\":\"ana\","
            + "\"phone\":\"5511987654321\",\"sex\":\"F\",\"profileispublic\":true}";

    @Before
    public void loggedIn() {
        UserDbHelper.deleteAllRows();
        // Stores the credentials, then saves again after setting the id so the stored user carries
        // 7.
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "tok-1");
        user.setId(7L);
        UserDbHelper.createOrUpdate(user);
    }

    @Test
    public void showsTheProfileAndAMissingNameOpensTheEditorWithIt() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/users/work/me", 200, "{\"user\":" + USER_WITHOUT_NAME
                    + ",\"userWork\":{\"status\":\"1\",\"workName\":\"Advogada\"}}");
            ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            TextView userName = (TextView) activity.findViewById(R.id.activityProfileUserName);
            // The name stays empty until the answer is applied, so non-empty text marks the load
            // as done.
            LocalBackend.await(() -> userName.getText().length() > 0);

            // The username is shown with an @ prefix.
            assertEquals("@ana", userName.getText().toString());
            assertEquals("Advogada", ((TextView) activity.findViewById(R.id.activityProfileProfession)).getText().toString());
            View nameEmpty = activity.findViewById(R.id.activityProfileNameEmpty);
            assertEquals(View.VISIBLE, nameEmpty.getVisibility());
            nameEmpty.performClick();

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ProfileEditActivity.class.getName(), started.getComponent().getClassName());
            // The extra carries the profile as JSON with the user object inside, and the username
            // survives the trip.
            assertEquals("ana", new JSONObject(started.getStringExtra(ProfileActivity.DATA_PROFILE))
                    .getJSONObject("user").getString("username"));
        }
    }

    @Test
    public void theEditorSendsTheNewNameAndStoresIt() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/world/countries/active", 200, "[{\"id\":2,\"name\":\"Brasil\",\"iso\":\"BR\",\"callingCode\":\"55\"}]")
                    .answer("POST", "/users/profile/update", 200, "\"ok\"");
            // Wraps the user in the same user key that the screen's profile JSON uses.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)
                    .putExtra(ProfileActivity.DATA_PROFILE, "{\"user\":" + USER_WITHOUT_NAME + "}");
            ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
            // Waits for the country list request before typing and saving.
            LocalBackend.await(() -> backend.last("GET", "/world/countries/active") != null);

            ((EditText) activity.findViewById(R.id.activityProfileEditFirstName)).setText("Ana");
            ((EditText) activity.findViewById(R.id.activityProfileEditlastName)).setText("Lima");
            // Saving is triggered from the options menu item, not from a button.
            shadowOf(activity).clickMenuItem(R.id.menu_profile_edit);
            LocalBackend.await(() -> activity.isFinishing());

            JSONObject basic = new JSONObject(backend.last("POST", "/users/profile/update").body).getJSONObject("basicProfile");
            assertEquals("Ana", basic.getString("firstName"));
            assertEquals("Lima", basic.getString("lastName"));
            // Sex F was never typed; it reaches the request from the profile JSON passed in the
            // intent.
            assertEquals("F", basic.getString("sex"));
            // The new last name is also written to the stored user.
            assertEquals("Lima", UserDbHelper.getUser().getLastName());
            // Updating the profile leaves the stored user logged in.
            assertTrue(UserDbHelper.getUser().isLoggedIn());
        }
    }

    @Test
    public void aKeywordChosenFromTheSuggestionsComesBackToTheEditor() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // An empty country list is enough for the editor to load.
            backend.answer("GET", "/world/countries/active", 200, "[]")
                    .answer("GET", "/users/work/keyword/autocomplete", 200,
                            "[{\"id\":4,\"keyword\":\"advocacia\"},{\"id\":3,\"keyword\":\"Adoção\"}]");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)
                    .putExtra(ProfileActivity.DATA_PROFILE, "{\"user\":" + USER_WITHOUT_NAME + "}");
            ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
            editor.findViewById(R.id.activityProfileEditKeyword).performClick();
            // Robolectric only records the started-for-result intent, so the keyword activity is
            // built from it by hand.
            Intent keywords = shadowOf(editor).getNextStartedActivityForResult().intent;
            EditWorkKeywordActivity tags = Robolectric.buildActivity(EditWorkKeywordActivity.class, keywords).setup().get();

            ((EditText) tags.findViewById(R.id.queryEditText)).setText("ad");
            ListView suggestions = (ListView) tags.findViewById(R.id.listView);
            // Two rows match the two entries of the answer.
            LocalBackend.await(() -> suggestions.getAdapter().getCount() == 2);
            assertEquals("param=ad", backend.last("GET", "/users/work/keyword/autocomplete").query);
            // Clicks position 1 (id 1); the expected keyword, advocacia, is the answer's first
            // entry, so which row holds it depends on how the list orders the suggestions.
            suggestions.performItemClick(null, 1, 1);
            shadowOf(tags).clickMenuItem(R.id.menu_tag_edit_save);
            assertTrue(tags.isFinishing());
            // Delivers the keyword activity's result code and intent to the editor, as the system
            // would on return.
            shadowOf(editor).receiveResult(keywords, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());

            assertEquals("advocacia", ((EditText) editor.findViewById(R.id.activityProfileEditKeyword)).getText().toString());
        }
    }
}
