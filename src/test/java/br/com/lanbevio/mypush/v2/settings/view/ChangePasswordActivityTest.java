/*
 * Checks the password change screen against a LocalBackend. A user is stored before each test.
 * Entering the current password and the new one twice and pressing the button must post both
 * passwords, keep the new one in the stored user, show a success toast and finish the screen. The
 * backend also answers a device registration request for user 7.
 */
package br.com.lanbevio.mypush.v2.settings.view;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;

/** J30: changing the password, which a later automatic login uses. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void loggedIn() {
        // All rows are deleted first, so the user stored here is the only one.
        UserDbHelper.deleteAllRows();
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret1", "tok-1");
        user.setId(7L);
        user.setXmppUserName("ana");
        user.setXmppHash("secret1");
        UserDbHelper.createOrUpdate(user);
    }

    @Test
    public void sendsBothPasswordsAndKeepsTheNewOne() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // answer returns the backend, so the two answers chain; the registration path holds
            // the stored id 7.
            backend.answer("POST", "/account/user/changepassword", 200, "\"ok\"")
                    .answer("POST", "/users/7/device/registration", 200, "\"ok\"");
            ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

            ((EditText) activity.findViewById(R.id.activityChangePasswordOldPass)).setText("secret1");
            ((EditText) activity.findViewById(R.id.activityChangePasswordNewPass)).setText("novaSenha2");
            ((EditText) activity.findViewById(R.id.activityChangePasswordConfirmNewPass)).setText("novaSenha2");
            activity.findViewById(R.id.activityChangePasswordButton).performClick();
            // The screen finishing is the signal that the change has been handled, so the request
            // body and the stored user are checked only after it.
            LocalBackend.await(() -> activity.isFinishing());

            JSONObject body = new JSONObject(backend.last("POST", "/account/user/changepassword").body);
            assertEquals("secret1", body.getString("currentPassword"));
            assertEquals("novaSenha2", body.getString("newPassword"));
            // The stored password must now be the new one rather than the one saved before the
            // test.
            assertEquals("novaSenha2", UserDbHelper.getUser().getPassword());
            assertEquals(activity.getString(R.string.changed_success), ShadowToast.getTextOfLatestToast());
        }
    }
}
