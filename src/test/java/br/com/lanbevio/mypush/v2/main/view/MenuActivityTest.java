/*
 * Checks the menu screen built from the stored user. Its header shows the first and last name
 * joined by one space, and the profile and settings rows start their screens. The logout row asks
 * for confirmation, and a confirmed logout removes the stored user, starts the start screen with
 * the manual-logout flag and finishes the menu. Setup wipes the user rows first and then stores
 * exactly one user with id, token and names.
 */
package br.com.lanbevio.mypush.v2.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.v2.account.view.ProfileActivity;
import br.com.lanbevio.mypush.v2.settings.view.ConfigurationActivity;

/** J31 (the menu and its entries) and J6's manual logout. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Before
    public void loggedIn() {
        // Wiping first makes the user created here the only row that getUser can return.
        UserDbHelper.deleteAllRows();
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "tok-1");
        user.setId(7L);
        user.setFirstName("Ana");
        user.setLastName("Lima");
        UserDbHelper.createOrUpdate(user);
    }

    @Test
    public void showsTheUserAndOpensProfileAndSettings() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().visible().get();

        // The header joins first and last name with a single space.
        assertEquals("Ana Lima", ((TextView) activity.findViewById(R.id.activityMenuTextViewUserFullName)).getText().toString());
        activity.findViewById(R.id.activityMenuLinearLayoutProfile).performClick();
        // getNextStartedActivity removes the intent it returns, so the settings check below sees
        // the settings intent and not the profile one again.
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.activityMenuLinearLayoutSettings).performClick();
        assertEquals(ConfigurationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aConfirmedLogoutForgetsTheUserAndReturnsToTheStart() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();

        // The logout click only opens an AlertDialog; nothing is removed until its positive button
        // is pressed.
        activity.findViewById(R.id.activityMenuLinearLayoutLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the logout work queued on the main looper finish before the database and the
        // started intent are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(UserDbHelper.getUser());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The extra defaults to false here, so true proves the menu set it.
        assertTrue(started.getBooleanExtra(MainActivity.EXTRA_INTENT_FROM_MANUAL_LOGOUT, false));
        // isFinishing shows the menu finished itself after starting the start screen.
        assertTrue(activity.isFinishing());
    }
}
