/*
 * A single Robolectric test follows a tapped @name through the short-name screen to a support
 * request, and on to the chat with the attendant the backend assigns. It logs into the chat first,
 * then answers the service lookup and the request creation with a LocalBackend. It checks both
 * request bodies and the chat screen that is started.
 */
package br.com.lanbevio.mypush.channel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.testing.TestUsers;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

@RunWith(RobolectricTestRunner.class)
public class ShortNameActivityTest {

    @Test
    public void aShortNameLeadsToItsSupportServiceWhoseRequestOpensTheAttendantsChat() throws Exception {
        TestUsers.logInToChat();
        assertNotNull(XmppManager.getCurrentXmppAccount());

        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/channels/serviceByTypeAndOwner", 200, "{\"user\":{\"userId\":60,\"username\":\"Loja\","
                    + "\"firstName\":\"Loja\"},\"servicesType\":[{\"id\":4,\"channelId\":10,\"name\":\"Atendimento\",\"description\":\"SAC\"}]}");
            backend.answer("POST", "/sac/create", 200, "{\"userId\":52,\"username\":\"chattest2\"}");

            // as a tapped @name in a chat opens it
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortNameActivity.class).putExtra("shortName", " Loja");
            // The extra carries a leading space; the lookup body is expected to have it trimmed
            // and lower-cased.
            ShortNameActivity activity = Robolectric.buildActivity(ShortNameActivity.class, intent).setup().get();
            LocalBackend.await(() -> backend.last("POST", "/channels/serviceByTypeAndOwner") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/channels/serviceByTypeAndOwner").body);
            assertEquals("loja", body.getString("userName"));
            // Only the first entry of the requested service types is checked.
            assertEquals(3, body.getJSONArray("servicesType").getInt(0));

            ListView list = (ListView) activity.findViewById(R.id.listView);
            // The answer holds one service but the list is awaited at two rows, and the tap at
            // position 1 leads to service 4, so that row is the service.
            LocalBackend.await(() -> list.getAdapter().getCount() == 2);
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            // The tap asks for confirmation in an alert, and only its positive button sends the
            // request; idling runs what the click posts.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            LocalBackend.await(() -> backend.last("POST", "/sac/create") != null);
            JSONObject sac = new JSONObject(backend.last("POST", "/sac/create").body);
            // channelId and channelServiceId come from the chosen service, 10 and 4, while userId
            // is the requester's own id, not the attendant's 52.
            assertEquals(10, sac.getLong("channelId"));
            assertEquals(4, sac.getLong("channelServiceId"));
            assertEquals(51, sac.getLong("userId"));
            LocalBackend.await(activity::isFinishing);
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(ContactChatViewer.class.getName(), chat.getComponent().getClassName());
            // The chat opens with the XMPP address of the username from the create answer.
            assertEquals(XmppManager.getXmppUser("chattest2"), chat.getStringExtra("user"));
        }
    }
}
