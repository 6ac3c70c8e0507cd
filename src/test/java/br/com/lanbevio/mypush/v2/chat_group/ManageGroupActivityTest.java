/*
 * Drives the group screens against a LocalBackend that returns canned replies and records each
 * request, so each test can assert on the exact JSON or path sent. The creation test follows the
 * order a user does: name the group, pick participants through the contact picker's result, press
 * the action button, then wait for the request, the finishing activity, the toast and the chat it
 * opens. The leave test checks that nothing reaches the server until the confirmation dialog's
 * positive button is pressed.
 */
package br.com.lanbevio.mypush.v2.chat_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorrotro.android.data.extension.pubsub.PubSubPermissions;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.contact.model.SelectedContact;
import br.com.lanbevio.mypush.contact.ui.SelectContactsListActivity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.testing.TestUsers;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

@RunWith(RobolectricTestRunner.class)
public class ManageGroupActivityTest {

    @Test
    public void aNewGroupWithTheChosenContactIsCreatedAndItsChatOpens() throws Exception {
        TestUsers.logInToChat();

        try (LocalBackend backend = new LocalBackend()) {
            // The body "77" becomes the new group's id, and it reappears below as "G:77" in the
            // chat user.
            backend.answer("POST", "/contacts/groupContact", 200, "77");

            // as the groups tab's add button opens it
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageGroupActivity.class)
                    .putExtra(ManageGroupActivity.EXTRA_GROUP_OPTION, "EXTRA_GROUP_CREATE")
                    .putExtra(ManageGroupActivity.EXTRA_GO_TO_CHAT, true);
            ManageGroupActivity activity = Robolectric.buildActivity(ManageGroupActivity.class, intent).setup().get();
            ((EditText) activity.findViewById(R.id.groupNameED)).setText("Amigos");

            // The picker is never run: its started intent is captured and answered with
            // receiveResult, as Android would do when the picker returns.
            activity.findViewById(R.id.button_select_participants).performClick();
            Intent select = shadowOf(activity).getNextStartedActivity();
            assertEquals(SelectContactsListActivity.class.getName(), select.getComponent().getClassName());
            // Two picks are returned: an entry with id -1 whose flags differ from a normal
            // contact's, and contact 52.
            String chosen = new Gson().toJson(Arrays.asList(
                    new SelectedContact(-1L, "Você", null, false, true, true, false),
                    new SelectedContact(52L, "Bia Souza", "chattest2", true, false, false, false)));
            shadowOf(activity).receiveResult(select, Activity.RESULT_OK,
                    new Intent().putExtra(SelectContactsListActivity.SELECTED_CONTACTS_RESULT_KEY, chosen));

            activity.findViewById(R.id.button_do_action).performClick();
            LocalBackend.await(() -> backend.last("POST", "/contacts/groupContact") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/contacts/groupContact").body);
            assertEquals("Amigos", body.getJSONObject("group").getString("name"));
            // A new group goes out with id 0, and the reply supplies the real id.
            assertEquals(0, body.getJSONObject("group").getLong("id"));
            // 51 is the id of the user that TestUsers.logInToChat logs in.
            assertEquals(51, body.getJSONObject("group").getLong("userId"));
            // Two entries were picked but only one id is sent, so the -1 entry is left out of the
            // member list.
            assertEquals(1, body.getJSONArray("userIds").length());
            assertEquals(52, body.getJSONArray("userIds").getLong(0));

            // The toast and the next started activity both follow the reply, so the test waits for
            // finishing before it reads them.
            LocalBackend.await(activity::isFinishing);
            assertEquals(activity.getString(R.string.group_associate_ok), ShadowToast.getTextOfLatestToast());
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(ContactChatViewer.class.getName(), chat.getComponent().getClassName());
            // The chat target is built from the reply's id with the "G:" prefix and passed through
            // getXmppPubSubUser.
            assertEquals(XmppManager.getXmppPubSubUser("G:77"), chat.getStringExtra("user"));
        }
    }

    @Test
    public void leavingAGroupIsConfirmedFirstThenToldToTheServer() throws Exception {
        // A stored user with id 7 gives the manager credentials for the leave request.
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "token-1");
        user.setId(7);
        UserDbHelper.createOrUpdate(user);
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/contacts/group/77/leave", 200, "true");
            // A bare Activity is enough as the context that shows the dialog and the toast.
            Activity groups = Robolectric.buildActivity(Activity.class).setup().get();
            List<Boolean> left = new ArrayList<>();

            // as the groups tab's "leave" menu entry calls it
            ContactManager.getInstance().leaveGroup(groups, "Amigos", "77", new PubSubPermissions(false, false, true, 9),
                    (sender, item) -> left.add(item));
            // Idling runs the posted work that shows the dialog, and the next assert proves no
            // request left before confirmation.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(backend.last("POST", "/contacts/group/77/leave"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            LocalBackend.await(() -> !left.isEmpty());
            // The callback fired exactly once, with true.
            assertEquals(Arrays.asList(true), left);
            assertEquals(groups.getString(R.string.group_leave_ok), ShadowToast.getTextOfLatestToast());
        }
    }
}
