/*
 * Registers a new user through RegisterActivity against a LocalBackend. openAndFill waits for the
 * country list to reach the spinner, then fills the form. On success, the registration POST
 * carries the fields and the chosen country's iso. The app then logs in with the new username,
 * fetches the profile, registers the device for user 9, stores a logged-in user and starts
 * SuggestionsActivity. A 400 answer carrying USER_ALREADY_EXISTS_EMAIL shows an alert, makes no
 * login and keeps the screen open.
 */
package br.com.lanbevio.mypush.v2.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.testing.LocalBackend;

/** J3: registering a new user, who is then logged in and shown the channel suggestions. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Argentina comes first, so BR in the request shows the spinner did not simply keep the first
     * entry.
     */
    private static final String COUNTRIES = "[{\"id\":1,\"name\":\"Argentina\",\"iso\":\"AR\",\"callingCode\":\"54\"},"
            + "{\"id\":2,\"name\":\"Brasil\",\"iso\":\"BR\",\"callingCode\":\"55\"}]";

    @Before
    public void noUserYet() {
        // An empty user table makes the final logged-in check depend on this registration alone.
        UserDbHelper.deleteAllRows();
    }

    @Test
    public void registersLogsInAndOpensTheSuggestions() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // Every request of the register-then-login chain is answered; the device path uses 9,
            // the userId of the profile answer.
            backend.answer("GET", "/world/countries/active", 200, COUNTRIES)
                    .answer("POST", "/account/user/new", 200, "{\"auth_status\":\"OK\"}")
                    .answer("POST", "/account/login", 200, "{\"access_token\":\"tok-9\"}")
                    .answer("GET", "/users/me", 200, "{\"userId\":9,\"username\":\"bia_2\"}")
                    .answer("POST", "/users/9/device/registration", 200, "\"ok\"")
                    .answer("GET", "/apps/user/schedule", 200, "[]");
            RegisterActivity activity = openAndFill(backend);

            activity.findViewById(R.id.activityRegisterRegisterButton).performClick();
            // The activity finishes only after the whole chain completes.
            LocalBackend.await(() -> activity.isFinishing());

            JSONObject body = new JSONObject(backend.last("POST", "/account/user/new").body);
            assertEquals("bia_2", body.getString("username"));
            assertEquals("bia@example.com", body.getString("email"));
            assertEquals("segredo12", body.getString("password"));
            // The request carries the spinner's selected iso.
            assertEquals("BR", body.getString("iso"));
            // The follow-up login uses the username that was just registered.
            assertEquals("bia_2", new JSONObject(backend.last("POST", "/account/login").body).getString("userName"));
            assertTrue(UserDbHelper.getUser().isLoggedIn());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SuggestionsActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void anEmailAlreadyInUseIsReportedAndNoLoginFollows() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/world/countries/active", 200, COUNTRIES)
                    .answer("POST", "/account/user/new", 400, "{\"auth_status\":\"USER_ALREADY_EXISTS_EMAIL\"}");
            RegisterActivity activity = openAndFill(backend);

            activity.findViewById(R.id.activityRegisterRegisterButton).performClick();
            // Waits until the progress dialog has been replaced by another alert; a null latest
            // dialog would also end the wait.
            LocalBackend.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.user_already_exists_email), shadowOf(alert).getMessage().toString());
            // A failed registration must not go on to log in.
            assertNull(backend.last("POST", "/account/login"));
            assertFalse(activity.isFinishing());
        }
    }

    private static RegisterActivity openAndFill(LocalBackend backend) throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Waits until the country answer fills the spinner, since the registration sends the
        // selected country's iso.
        LocalBackend.await(() -> ((CustomCountrySpinner) activity.findViewById(R.id.activityRegisterCountrySpinner))
                .getSelectedItem() != null);
        ((EditText) activity.findViewById(R.id.activityRegisterUsernameEditText)).setText("bia_2");
        ((EditText) activity.findViewById(R.id.activityRegisterEmailEditText)).setText("bia@example.com");
        ((EditText) activity.findViewById(R.id.activityRegisterPasswordEditText)).setText("segredo12");
        ((EditText) activity.findViewById(R.id.activityRegisterConfirmPasswordEditText)).setText("segredo12");
        // The form is filled but not submitted; each test clicks the register button itself.
        return activity;
    }
}
