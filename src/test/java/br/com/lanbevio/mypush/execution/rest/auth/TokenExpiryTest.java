package br.com.lanbevio.mypush.execution.rest.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.v2.account.view.ProfileActivity;

/**
 * J6: a request answered "token expired" logs in again with the stored credentials and is sent
 * again; when that login is refused, the user is logged out to the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenExpiryTest {

    private static final String EXPIRED = "{\"auth_status\":\"TOKEN_EXPIRED\"}";

    @Before
    public void loggedIn() {
        // The manager is a process singleton holding the Application it first saw, as on a device;
        // Robolectric makes a new Application for each test in one JVM.
        ReflectionHelpers.setField(AuthenticatorManager.getInstance(), "application", RuntimeEnvironment.getApplication());
        UserDbHelper.deleteAllRows();
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "tok-1");
        user.setId(7L);
        UserDbHelper.createOrUpdate(user);
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheRequestSentAgain() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/users/work/me", 401, EXPIRED)
                    .answer("POST", "/account/login", 200, "{\"access_token\":\"tok-2\"}");
            ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();

            // The request goes again once the login's answer is delivered on the main looper.
            awaitWithoutLooper(() -> backend.last("POST", "/account/login") != null);
            backend.answer("GET", "/users/work/me", 200, "{\"user\":{\"userId\":7,\"username\":\"ana\","
                    + "\"firstName\":\"Ana\",\"lastName\":\"Lima\",\"profileispublic\":true}}");
            TextView name = (TextView) activity.findViewById(R.id.activityProfileName);
            LocalBackend.await(() -> "Ana Lima".equals(name.getText().toString()));

            JSONObject login = new JSONObject(backend.last("POST", "/account/login").body);
            assertEquals("ana", login.getString("userName"));
            assertEquals("secret", login.getString("password"));
            assertEquals("tok-2", backend.last("GET", "/users/work/me").headers.get("access_token").get(0));
            assertEquals("tok-2", UserDbHelper.getUser().getToken());
        }
    }

    @Test
    public void aRefusedRenewalLogsOutToTheStartScreen() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/users/work/me", 401, EXPIRED)
                    .answer("POST", "/account/login", 400, "{\"auth_status\":\"INVALID_CREDENTIALS\"}");
            Robolectric.buildActivity(ProfileActivity.class).setup();

            LocalBackend.await(() -> UserDbHelper.getUser() == null);

            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra(MainActivity.EXTRA_INTENT_FROM_EXPIRED_TOKEN_LOGOUT, false));
            assertNull(UserDbHelper.getUser());
        }
    }

    /** Waits for a request without running the main looper, so nothing the app posts there runs. */
    private static void awaitWithoutLooper(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
