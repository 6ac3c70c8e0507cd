/*
 * Checks MainActivity without a backend. The plain launch shows the login entry, sizes the pager's
 * first page to the pager's width, and opens LoginActivity when the entry is clicked. The
 * manual-logout extra makes the screen confirm the logout with a toast. The message extra set to 2
 * makes it show the code-check alert.
 */
package br.com.lanbevio.mypush.v2.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.splash.Pager;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheLauncherScreenWhoseLoginEntryOpensLogin() {
        // Robolectric built the application class named by the manifest, so MyPushApplication's
        // setup has run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyPushApplication);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.button1).isShown());
        Pager pager = (Pager) activity.findViewById(R.id.scrollView);
        // The pager's first child holds the pages, and its first page must be exactly as wide as
        // the pager.
        assertEquals(pager.getWidth(), ((ViewGroup) pager.getChildAt(0)).getChildAt(0).getWidth());
        activity.findViewById(R.id.button1).performClick();
        // Takes the intent started by the click, as recorded by Robolectric.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aManualLogoutIsConfirmed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_INTENT_FROM_MANUAL_LOGOUT, true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // Compares the latest toast's text with the confirm_logout string resource.
        assertEquals(activity.getString(R.string.confirm_logout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOlderPhoneCheckIsConfirmed() {
        // With the integer 2 under the key message, the screen opens the alert whose text is
        // code_check_message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("message", 2);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is compared without toString, unlike the other tests in this document.
        assertEquals(activity.getString(R.string.code_check_message), shadowOf(dialog).getMessage());
    }
}
