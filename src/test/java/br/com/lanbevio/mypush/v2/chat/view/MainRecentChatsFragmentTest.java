/*
 * Robolectric tests of the chat tab in MyPushMainTabbedActivity. The first two store a signed-in
 * user without a phone and go through phone entry against LocalBackend. Countries fill
 * callingCodeSpinner, the number is sent with its calling code, and then either an SMS code opens
 * the chat or a 400 reply's Error shows as a toast. The third stores a user with a phone and an
 * XMPP login and broadcasts "loggedIn" so the app connects. It then uses its own Smack connection
 * as the contact, whose message must appear in listChats and open ContactChatViewer.
 */
package br.com.lanbevio.mypush.v2.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.connection.ConnectionState;
import com.dorrotro.android.data.message.LastMessageItem;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

@RunWith(RobolectricTestRunner.class)
public class MainRecentChatsFragmentTest {

    @Test
    public void theChatTabAsksForThePhoneAndOpensOnceTheSmsCodeIsConfirmed() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/world/countries/active", 200,
                    "[{\"id\":1,\"name\":\"Brasil\",\"shortname\":\"BR\",\"iso\":\"BR\",\"callingCode\":\"55\"}]");
            backend.answer("POST", "/users/phone/update", 200, "\"ok\"");
            backend.answer("POST", "/users/phone/activation", 200, "true");
            // No phone is set, unlike the third test, so the tab shows the phone entry instead of
            // chatContainer.
            UserEntity user = new UserEntity();
            user.setId(61);
            user.setUserName("bia");
            user.setToken("token-bia");
            user.setLoggedIn(true);
            UserDbHelper.createOrUpdate(user);

            final Activity activity = Robolectric.buildActivity(MyPushMainTabbedActivity.class).setup().get();
            activity.findViewById(R.id.bottombar_menu_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            // A selected calling code is awaited because the spinner is filled from the countries
            // reply.
            LocalBackend.await(() -> ((Spinner) activity.findViewById(R.id.callingCodeSpinner)).getSelectedItem() != null);
            assertTrue(activity.findViewById(R.id.insertPhoneNumberLayout).isShown());
            assertFalse(activity.findViewById(R.id.chatContainer).isShown());

            ((EditText) activity.findViewById(R.id.editTextSendPhone)).setText("11987654321");
            activity.findViewById(R.id.buttonSendPhone).performClick();
            LocalBackend.await(() -> activity.findViewById(R.id.insertCodeContainer).isShown());
            // The number goes in the query, not the body. Calling code 55 put in front of
            // 11987654321 gives 5511987654321, sent with the country's iso BR.
            assertEquals("phone=5511987654321&phoneIso=BR", backend.last("POST", "/users/phone/update").query);

            ((EditText) activity.findViewById(R.id.editTextInsertCode)).setText("123456");
            activity.findViewById(R.id.buttonSendCode).performClick();
            LocalBackend.await(() -> activity.findViewById(R.id.chatContainer).isShown());
            // After the code is accepted, the stored user holds the full number including the
            // calling code.
            assertEquals("token=123456", backend.last("POST", "/users/phone/activation").query);
            assertEquals("5511987654321", UserDbHelper.getUser().getPhone());
        }
    }

    @Test
    public void aRefusedPhoneShowsTheServersReasonAndKeepsThePhoneEntry() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/world/countries/active", 200,
                    "[{\"id\":1,\"name\":\"Brasil\",\"shortname\":\"BR\",\"iso\":\"BR\",\"callingCode\":\"55\"}]");
            // The 400 reply's Error value is what the screen maps to the user_already_exists_phone
            // text shown in the toast.
            backend.answer("POST", "/users/phone/update", 400, "{\"Error\":\"USER_ALREADY_EXISTS_PHONE\"}");
            UserEntity user = new UserEntity();
            user.setId(61);
            user.setUserName("bia");
            user.setToken("token-bia");
            user.setLoggedIn(true);
            UserDbHelper.createOrUpdate(user);
            final Activity activity = Robolectric.buildActivity(MyPushMainTabbedActivity.class).setup().get();
            activity.findViewById(R.id.bottombar_menu_chat).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            LocalBackend.await(() -> ((Spinner) activity.findViewById(R.id.callingCodeSpinner)).getSelectedItem() != null);

            ((EditText) activity.findViewById(R.id.editTextSendPhone)).setText("11987654321");
            activity.findViewById(R.id.buttonSendPhone).performClick();
            final String reason = activity.getString(R.string.user_already_exists_phone);
            LocalBackend.await(() -> ShadowToast.showedToast(reason));

            // After the refusal, the phone entry stays visible and the code entry never appears.
            assertTrue(activity.findViewById(R.id.insertPhoneNumberLayout).isShown());
            assertFalse(activity.findViewById(R.id.insertCodeContainer).isShown());
        }
    }

    /**
     * Needs prosody on localhost:5222 with the users chattest1 and chattest2 (passwords secret1 and
     * secret2); chattest2 is a plain XMPP client here.
     */
    @Test
    public void aChatReceivedShowsInTheChatTabAndOpensItsConversation() throws Exception {
        // The app's chat layer starts asynchronously, so the test waits for it before storing the
        // user.
        LocalBackend.await(() -> Application.getInstance().isInitialized());
        UserEntity user = new UserEntity();
        user.setId(51);
        user.setUserName("chattest1");
        user.setToken("token-1");
        user.setLoggedIn(true);
        user.setPhone("5511912345678");
        user.setXmppUserName("chattest1");
        user.setXmppHash("secret1");
        UserDbHelper.createOrUpdate(user);
        // The local "loggedIn" broadcast makes the app log in with the stored XMPP name and hash.
        // The next await waits for that account to be connected.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("loggedIn"));
        shadowOf(Looper.getMainLooper()).idle();
        final String account = XmppManager.getCurrentXmppAccount();
        LocalBackend.await(() -> AccountManager.getInstance().getAccount(account).getState() == ConnectionState.connected);
        final Activity activity = Robolectric.buildActivity(MyPushMainTabbedActivity.class).setup().get();
        activity.findViewById(R.id.bottombar_menu_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The contact connects on its own to the same server with TLS required. localhost is given
        // as the service name, matching the @localhost addresses below.
        ConnectionConfiguration configuration = new ConnectionConfiguration("localhost", 5222, "localhost");
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        XMPPConnection contact = new XMPPConnection(configuration);
        contact.connect();
        try {
            contact.login("chattest2", "secret2", "test");
            // nanoTime makes the text unique, so rowOf finds this run's message rather than one
            // left by an earlier run.
            final String text = "Oi " + System.nanoTime();
            Message message = new Message("chattest1@localhost", Message.Type.chat);
            message.setBody(text);
            contact.sendPacket(message);

            final ListView list = (ListView) activity.findViewById(R.id.listChats);
            LocalBackend.await(() -> rowOf(list, text) >= 0);
            int row = rowOf(list, text);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            // Started intents are taken in order until the one for ContactChatViewer, skipping any
            // started before it.
            while (!ContactChatViewer.class.getName().equals(opened.getComponent().getClassName())) {
                opened = shadowOf(activity).getNextStartedActivity();
            }
            // The viewer gets the sender's bare address as "user", and as "account" the account
            // the app connected with.
            assertEquals("chattest2@localhost", opened.getStringExtra("user"));
            assertEquals(account, opened.getStringExtra("account"));
        } finally {
            // disconnect in finally closes the contact's connection even when an await or
            // assertion fails.
            contact.disconnect();
        }
    }

    /**
     * Returns the index of the first LastMessageItem whose text equals the given one, or -1, so
     * the await can poll until the message arrives.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            LastMessageItem chat = (LastMessageItem) list.getAdapter().getItem(i);
            if (text.equals(chat.getText())) {
                return i;
            }
        }
        return -1;
    }
}
