/*
 * Exercises the screen that publishes a push to a channel's followers, with a LocalBackend
 * answering its requests. A shared helper opens the screen with a channel id and name, fills in
 * the title and message, presses send and accepts the confirmation. It returns the controller so
 * each test can read the outcome and destroy the screen. The tests check the published body and
 * token header and the dialog telling how many received the push. They also check the error dialog
 * on refusal, and that the location dialog opens again after being cancelled.
 */
package br.com.lanbevio.mypush.v2.push.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class SendPushActivityTest {

    /** The signed-in user as the app's login leaves it (credentials, token, then the profile id). */
    private static void logIn() {
        // The id 7 set here is what the publish body must carry as publisherUserId.
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "token-1");
        user.setId(7);
        user.setFirstName("Ana");
        UserDbHelper.createOrUpdate(user);
    }

    /** The send screen as ChannelActivity opens it for its channel, with the message typed and sent to all. */
    private static ActivityController<SendPushActivity> sendToAll(LocalBackend backend) {
        // Both searches are answered with empty lists before the screen opens; the publish test
        // later expects an empty groups array.
        backend.answer("POST", "/contacts/contact/search", 200, "[]");
        backend.answer("POST", "/contacts/group/search", 200, "[]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendPushActivity.class)
                .putExtra("idChannel", 5L)
                .putExtra("channelName", "Clube");
        ActivityController<SendPushActivity> controller = Robolectric.buildActivity(SendPushActivity.class, intent).setup();
        SendPushActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.editTituloPush)).setText("Aviso");
        ((EditText) activity.findViewById(R.id.editMensagem)).setText("Jogo adiado para sábado");
        activity.findViewById(R.id.btnEnviarPush).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The send button opens a confirmation first; this helper presses its positive button,
        // after which the tests wait for the publish request.
        assertEquals(activity.getString(R.string.send_push_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The controller is returned rather than the activity, so callers can destroy the screen
        // when done.
        return controller;
    }

    @Test
    public void publishesToAllFollowersAndTellsHowManyGotIt() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // sentTo of 3 is the figure the result dialog must report.
            backend.answer("POST", "/pushes/publish", 200, "{\"status\":\"OK\",\"sentTo\":3}");
            ActivityController<SendPushActivity> controller = sendToAll(backend);
            SendPushActivity activity = controller.get();

            LocalBackend.await(() -> backend.last("POST", "/pushes/publish") != null);
            LocalBackend.Request request = backend.last("POST", "/pushes/publish");
            assertEquals("token-1", request.headers.get("Access_token").get(0));
            JSONObject body = new JSONObject(request.body);
            JSONObject push = body.getJSONObject("push");
            assertEquals(5, push.getLong("channelId"));
            assertEquals(7, push.getLong("publisherUserId"));
            assertEquals("Aviso", push.getString("header"));
            assertEquals("Jogo adiado para sábado", push.getString("body"));
            assertEquals(0, body.getJSONArray("groups").length());
            // The body nests the push under "push" beside a groups array and has no deliverDate
            // key at all.
            assertTrue(!body.has("deliverDate"));

            // With sentTo 3 the expected message is the sent_message text, then " 3 ", then the
            // people text.
            String told = activity.getString(R.string.sent_message) + " 3 " + activity.getString(R.string.people);
            LocalBackend.await(() -> told.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Accepting the result dialog is expected to finish the screen; destroy() afterwards
            // ends its lifecycle within the test.
            LocalBackend.await(activity::isFinishing);
            controller.destroy();
        }
    }

    @Test
    public void aRefusedPublishIsReported() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // A 500 with an error body must bring up the generic error dialog and leave the screen
            // open.
            backend.answer("POST", "/pushes/publish", 500, "{\"Error\":\"ERROR\"}");
            ActivityController<SendPushActivity> controller = sendToAll(backend);
            SendPushActivity activity = controller.get();

            String expected = activity.getString(R.string.error_occurred);
            LocalBackend.await(() -> expected.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertTrue(!activity.isFinishing());
            controller.destroy();
        }
    }

    @Test
    public void theMapDialogOpensAgainAfterBack() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/contacts/contact/search", 200, "[]");
            backend.answer("POST", "/contacts/group/search", 200, "[]");
            // No channel name is given here; the id alone is enough to open the screen for the
            // location button.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendPushActivity.class).putExtra("idChannel", 5L);
            ActivityController<SendPushActivity> controller = Robolectric.buildActivity(SendPushActivity.class, intent).setup();
            try {
                controller.get().findViewById(R.id.btnPushGeolocalizado).performClick();
                Dialog first = ShadowDialog.getLatestDialog();
                first.cancel(); // Back
                // Idling lets the callbacks of the cancel run before the button is pressed again.
                shadowOf(Looper.getMainLooper()).idle();

                controller.get().findViewById(R.id.btnPushGeolocalizado).performClick();
                // A new dialog that is showing, not the cancelled one, shows that the button still
                // opens the dialog after Back.
                assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
            } finally {
                // destroy() runs in finally so the screen is torn down even when the assertion
                // fails.
                controller.destroy();
            }
        }
    }
}
