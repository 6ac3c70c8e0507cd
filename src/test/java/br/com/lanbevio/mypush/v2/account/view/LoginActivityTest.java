/*
 * Logs in through LoginActivity against a LocalBackend. On success, the login POST carries the
 * trimmed username and the password. The returned token then goes in the access_token header of
 * the profile fetch and of the device registration for the returned user id. The stored user ends
 * up logged in, MyPushMainTabbedActivity is started and the login screen finishes. A 400 answer
 * carrying INVALID_CREDENTIALS shows an alert, clears the password field and stays, with no
 * profile fetch. Every test starts with the permissions granted and the user table emptied.
 */
package br.com.lanbevio.mypush.v2.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;

/** J2: logging in from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void grantTheRequestedPermissions() {
        grantLoginPermissions();
        // Emptying the table keeps a user left by another test from looking like a completed
        // login.
        UserDbHelper.deleteAllRows();
    }

    /** The permission groups LoginActivity asks for; without them a login attempt does nothing. */
    static void grantLoginPermissions() {
        // Grants on the shadowed application, so permission checks in the app report them as
        // granted; ForgotPasswordDialogFragmentTest reuses this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
    }

    @Test
    public void logsInFetchesTheProfileRegistersTheDeviceAndOpensTheMainScreen() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // answer returns the backend, so the canned replies chain; the registration path uses
            // 7, the userId of the profile answer, which the app must take from /users/me.
            backend.answer("POST", "/account/login", 200, "{\"access_token\":\"tok-1\"}")
                    .answer("GET", "/users/me", 200, "{\"userId\":7,\"username\":\"ana\",\"firstName\":\"Ana\","
                            + "\"lastName\":\"Lima\",\"phone\":\"5511999990000\"}")
                    .answer("POST", "/users/7/device/registration", 200, "\"ok\"")
                    .answer("GET", "/apps/user/schedule", 200, "[]");
            // setup takes the activity through create, start and resume, so its views exist.
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

            ((EditText) activity.findViewById(R.id.activityLoginLoginEditText)).setText(" ana ");
            ((EditText) activity.findViewById(R.id.activityLoginPasswordEditText)).setText("secret");
            activity.findViewById(R.id.activityLoginLoginButton).performClick();
            // Finishing is the last visible step of the login chain, so waiting on it means every
            // request has been made.
            LocalBackend.await(() -> activity.isFinishing());

            JSONObject body = new JSONObject(backend.last("POST", "/account/login").body);
            // The login field was filled with " ana "; the request body carries "ana", so the app
            // trims the username.
            assertEquals("ana", body.getString("userName"));
            assertEquals("secret", body.getString("password"));
            // headers maps each name to a list of values; the first one must be the token from the
            // login answer.
            assertEquals("tok-1", backend.last("GET", "/users/me").headers.get("access_token").get(0));
            assertEquals("tok-1", backend.last("POST", "/users/7/device/registration").headers.get("access_token").get(0));
            UserEntity user = UserDbHelper.getUser();
            assertTrue(user.isLoggedIn());
            assertEquals(7L, user.getId());
            assertEquals("Ana", user.getFirstName());
            // Takes the intent the activity started, as recorded by Robolectric.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MyPushMainTabbedActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aWrongPasswordShowsInvalidCredentialsClearsThePasswordAndStays() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // Only the login is answered here; the later assertions check that no profile fetch
            // followed.
            backend.answer("POST", "/account/login", 400, "{\"auth_status\":\"INVALID_CREDENTIALS\"}");
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            EditText password = (EditText) activity.findViewById(R.id.activityLoginPasswordEditText);

            ((EditText) activity.findViewById(R.id.activityLoginLoginEditText)).setText("ana");
            password.setText("wrong");
            activity.findViewById(R.id.activityLoginLoginButton).performClick();
            // The cleared password is the visible sign that the failure has been handled.
            LocalBackend.await(() -> password.getText().length() == 0);

            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.invalid_credentials), shadowOf(alert).getMessage().toString());
            assertFalse(activity.isFinishing());
            assertNull(backend.last("GET", "/users/me"));
            // Passes both when there is no stored user and when the stored user is not logged in.
            assertFalse(UserDbHelper.getUser() != null && UserDbHelper.getUser().isLoggedIn());
        }
    }
}
