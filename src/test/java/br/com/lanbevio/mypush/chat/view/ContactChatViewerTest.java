package br.com.lanbevio.mypush.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.connection.ConnectionState;
import com.dorrotro.android.data.message.MessageItem;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.chat.utils.XEP0313IQ;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

/**
 * Needs prosody on localhost:5222 with the users chattest1 and chattest2 (passwords secret1 and
 * secret2). chattest2 is a plain XMPP client here.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactChatViewerTest {

    @Test
    public void aTypedMessageReachesTheContactAndItsReplyShowsInTheConversation() throws Exception {
        LocalBackend.await(() -> Application.getInstance().isInitialized());
        UserEntity user = new UserEntity();
        user.setId(51);
        user.setUserName("chattest1");
        user.setToken("token-1");
        user.setLoggedIn(true);
        user.setXmppUserName("chattest1");
        user.setXmppHash("secret1");
        UserDbHelper.createOrUpdate(user);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("loggedIn"));
        shadowOf(Looper.getMainLooper()).idle();
        final String account = XmppManager.getCurrentXmppAccount();
        LocalBackend.await(() -> AccountManager.getInstance().getAccount(account).getState() == ConnectionState.connected);

        ConnectionConfiguration configuration = new ConnectionConfiguration("localhost", 5222, "localhost");
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection contact = new XMPPConnection(configuration);
        contact.connect();
        try {
            final List<Message> received = new CopyOnWriteArrayList<>();
            contact.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    received.add((Message) packet);
                }
            }, new PacketTypeFilter(Message.class));
            contact.login("chattest2", "secret2", "test");
            // written on another device, so only the archive has them: one more than a page
            XMPPConnection device = new XMPPConnection(configuration);
            device.connect();
            device.login("chattest1", "secret1", "other");
            final String oldest = "Antiga " + System.nanoTime();
            for (int i = 0; i <= XEP0313IQ.MAX; i++) {
                Message old = new Message("chattest2@localhost", Message.Type.chat);
                old.setBody(i == 0 ? oldest : oldest + " " + i);
                device.sendPacket(old);
            }
            LocalBackend.await(() -> withBody(received, oldest + " " + XEP0313IQ.MAX) != null);
            device.disconnect();

            Intent intent = ContactChatViewer.createIntent(RuntimeEnvironment.getApplication(), account, "chattest2@localhost");
            ContactChatViewer viewer = Robolectric.buildActivity(ContactChatViewer.class, intent).setup().get();
            final ListView list = (ListView) viewer.findViewById(android.R.id.list);
            LocalBackend.await(() -> shows(list.getAdapter(), oldest + " " + XEP0313IQ.MAX) != null);
            assertNull(shows(list.getAdapter(), oldest));
            viewer.findViewById(R.id.btn_load_more_messages).performClick();
            LocalBackend.await(() -> shows(list.getAdapter(), oldest) != null);

            final String text = "Olá " + System.nanoTime();
            ((EditText) viewer.findViewById(R.id.chat_input)).setText(text);
            viewer.findViewById(R.id.chat_send).performClick();

            LocalBackend.await(() -> withBody(received, text) != null);
            Message delivered = withBody(received, text);
            assertEquals("chattest1@localhost", delivered.getFrom().split("/")[0]);

            final String reply = "Tudo bem " + System.nanoTime();
            Message answer = new Message(delivered.getFrom(), Message.Type.chat);
            answer.setBody(reply);
            contact.sendPacket(answer);
            LocalBackend.await(() -> shows(list.getAdapter(), reply) != null);
            assertFalse(shows(list.getAdapter(), text).isIncoming());
        } finally {
            contact.disconnect();
        }
    }

    private static Message withBody(List<Message> messages, String text) {
        for (Message message : messages) {
            if (text.equals(message.getBody())) {
                return message;
            }
        }
        return null;
    }

    private static MessageItem shows(ListAdapter messages, String text) {
        for (int i = 0; i < messages.getCount(); i++) {
            Object item = messages.getItem(i);
            if (item instanceof MessageItem && text.equals(((MessageItem) item).getText())) {
                return (MessageItem) item;
            }
        }
        return null;
    }
}
