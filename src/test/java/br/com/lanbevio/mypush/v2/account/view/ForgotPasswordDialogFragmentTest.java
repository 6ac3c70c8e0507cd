/*
 * Drives the forgot-password dialog that LoginActivity opens, against a LocalBackend. A valid
 * email goes out as a GET query to the reset address, and the dialog then closes. A malformed
 * email puts an error on the field, keeps the dialog open and sends nothing. openDialog grants the
 * login permissions, builds the activity, clicks the forgot-password link and picks the fragment
 * out of the fragment manager.
 */
package br.com.lanbevio.mypush.v2.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.testing.LocalBackend;

/** J5: asking for a new password from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordDialogFragmentTest {

    @Test
    public void sendsTheEmailToTheResetAddressAndClosesTheDialog() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/account/user/resetpassword", 200, "\"ok\"");
            ForgotPasswordDialogFragment fragment = openDialog();

            fragment.emailEditText.setText("ana@example.com");
            ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Dismissal follows the backend answer; a fragment with no dialog and a dialog that is
            // no longer showing both count as closed.
            LocalBackend.await(() -> fragment.getDialog() == null || !fragment.getDialog().isShowing());

            // The email is sent as the only query parameter, with the @ as written.
            assertEquals("email=ana@example.com", backend.last("GET", "/account/user/resetpassword").query);
        }
    }

    @Test
    public void anInvalidEmailIsMarkedAndNothingIsSent() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ForgotPasswordDialogFragment fragment = openDialog();

            fragment.emailEditText.setText("ana@");
            ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the main looper's pending tasks so any posted work has happened before checking
            // that nothing was sent.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(fragment.getString(R.string.forgot_password_dialog_wrong_email_text),
                    fragment.emailEditText.getError().toString());
            assertTrue(fragment.getDialog().isShowing());
            // A null from last means the backend recorded no request for that method and path.
            assertNull(backend.last("GET", "/account/user/resetpassword"));
        }
    }

    private static ForgotPasswordDialogFragment openDialog() {
        // Without these permissions, LoginActivity would not act on the click.
        LoginActivityTest.grantLoginPermissions();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.activityLoginForgotPasswordTextView).performClick();
        // Commits the dialog's show transaction now, so getFragments already contains it.
        activity.getSupportFragmentManager().executePendingTransactions();
        ForgotPasswordDialogFragment fragment = null;
        // Scans every attached fragment; if several matched, the last one would win.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ForgotPasswordDialogFragment) {
                fragment = (ForgotPasswordDialogFragment) f;
            }
        }
        // Fails here with an assertion rather than with a NullPointerException in the caller.
        assertFalse(fragment == null);
        return fragment;
    }
}
