/*
 * Shows another user's profile from two requests. GET /contacts/profile with the userName query
 * supplies the person, and GET /users/<name>/work supplies the job and keywords. The first test
 * checks the joined name, the profession, the comma-joined keywords, the hidden area block, the
 * private label and the mailto address behind the email button. The second test leaves the work
 * address unanswered and checks that the person is still shown and the screen stays open. Before
 * each test, a logged-in user with token tok-1 is stored.
 */
package br.com.lanbevio.mypush.v2.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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

/** J29: another user's profile, with the professional part. */
@RunWith(RobolectricTestRunner.class)
public class ProfileExhibitionActivityTest {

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
    public void showsThePersonAndTheWorkAndMailsThem() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/contacts/profile", 200, "{\"user\":{\"userId\":9,\"username\":\"bia\","
                    + "\"firstName\":\"Bia\",\"lastName\":\"Souza\",\"hasAvatar\":false,\"profileispublic\":false}}")
                    .answer("GET", "/users/bia/work", 200, "{\"userWork\":{\"status\":\"1\",\"workName\":\"Pediatra\"},"
                            + "\"workKeyword\":[{\"id\":1,\"keyword\":\"vacinas\"},{\"id\":2,\"keyword\":\"bebês\"}]}");
            // getActivityIntent puts the username into the intent; it comes back as the query of
            // the profile request.
            Intent intent = ProfileExhibitionActivity.getActivityIntent(RuntimeEnvironment.getApplication(), "bia");
            ProfileExhibitionActivity activity = Robolectric.buildActivity(ProfileExhibitionActivity.class, intent).setup().get();
            TextView profession = (TextView) activity.findViewById(R.id.activityProfileExhibitionProfession);
            // Profession text comes from the work answer, so waiting on it means that answer has
            // been applied.
            LocalBackend.await(() -> profession.getText().length() > 0);

            assertEquals("userName=bia", backend.last("GET", "/contacts/profile").query);
            // First and last names are joined with one space.
            assertEquals("Bia Souza", ((TextView) activity.findViewById(R.id.activityProfileExhibitionName)).getText().toString());
            assertEquals("Pediatra", profession.getText().toString());
            // Keywords appear in answer order, joined by a comma and a space.
            assertEquals("vacinas, bebês", ((TextView) activity.findViewById(R.id.activityProfileExhibitionKeyword)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.activityProfileExhibitionLayoutArea).getVisibility());
            // profileispublic false selects the private-profile label.
            assertEquals(activity.getString(R.string.v2_activity_profile_privacy_private),
                    ((TextView) activity.findViewById(R.id.activityProfileExhibitionPrivacy)).getText().toString());

            activity.findViewById(R.id.activityProfileExhibitionEmail).performClick();
            // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does.
            Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("mailto", mail.getData().getScheme());
            // The address is the username followed by @localhost.
            assertEquals("bia@localhost", mail.getData().getSchemeSpecificPart());
        }
    }

    @Test
    public void showsThePersonWhenTheWorkProfileFails() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // no answer for /users/bia/work: it fails with 404
            backend.answer("GET", "/contacts/profile", 200, "{\"user\":{\"userId\":9,\"username\":\"bia\","
                    + "\"firstName\":\"Bia\",\"lastName\":\"Souza\",\"hasAvatar\":false,\"profileispublic\":true}}");
            Intent intent = ProfileExhibitionActivity.getActivityIntent(RuntimeEnvironment.getApplication(), "bia");
            ProfileExhibitionActivity activity = Robolectric.buildActivity(ProfileExhibitionActivity.class, intent).setup().get();
            TextView name = (TextView) activity.findViewById(R.id.activityProfileExhibitionName);
            // Waits on the name here, because without a work answer the profession would never
            // fill.
            LocalBackend.await(() -> name.getText().length() > 0);

            assertEquals("Bia Souza", name.getText().toString());
            // A failed work request leaves the screen open.
            assertFalse(activity.isFinishing());
        }
    }
}
