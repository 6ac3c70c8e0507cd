/*
 * Robolectric tests of ConfigurationActivity with one stored user: a checkbox click must write its
 * preference, the password entry must start ChangePasswordActivity, and confirming the clear-feeds
 * dialog must send the user's token to a LocalBackend. The user stored before each test supplies
 * both the id in the request path and that token.
 */
package br.com.lanbevio.mypush.v2.settings.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;

/** J30: the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    @Before
    public void loggedIn() {
        // Emptying the table first leaves this user as the only one, whichever test ran before.
        UserDbHelper.deleteAllRows();
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "tok-1");
        // The id is set on the returned entity and saved again; 7 is the id the second test
        // expects in /pushes/user/7/.
        user.setId(7L);
        UserDbHelper.createOrUpdate(user);
    }

    @Test
    public void aToggleIsStoredAndThePasswordEntryOpensItsScreen() {
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        CheckBox chat = (CheckBox) activity.findViewById(R.id.activityConfigurationAllowNotificationChatCheckbox);
        assertTrue(chat.isChecked());

        chat.performClick();
        // Reading with default true means the assert passes only if the click actually stored
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.key_check_box_chat_notification_status), true));

        activity.findViewById(R.id.activityConfigurationPassword).performClick();
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearingTheTimelineHidesTheUsersPushesOnTheServer() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/pushes/user/7/hideAllUserFeeds", 200, "\"ok\"");
            ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();

            activity.findViewById(R.id.activityConfigurationClearFeeds).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the tasks the click posted before the toast is awaited.
            shadowOf(Looper.getMainLooper()).idle();
            LocalBackend.await(() -> activity.getString(R.string.all_rows_deleted).equals(ShadowToast.getTextOfLatestToast()));

            // The header value is the token stored in loggedIn.
            assertEquals("tok-1", backend.last("POST", "/pushes/user/7/hideAllUserFeeds").headers.get("access_token").get(0));
        }
    }
}
