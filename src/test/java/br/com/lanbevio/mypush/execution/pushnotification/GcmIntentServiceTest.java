/*
 * Robolectric tests that a push message reaches GcmIntentService, shows a notification, and that
 * tapping it opens the right stack of screens. The channel test sends the GCM receive broadcast
 * and checks that it becomes a start of the service. The chat tests skip the broadcast and build
 * the service intent directly through a shared helper. Each test first stores a logged-in user,
 * then calls onHandleIntent on the test thread and reads the posted notification and its
 * PendingIntent from the shadows.
 */
package br.com.lanbevio.mypush.execution.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.dorrotro.android.data.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    @Test
    public void aChannelPushIsNotifiedAndOpensItsChannel() {
        UserEntity user = new UserEntity();
        user.setId(41);
        user.setUserName("ana");
        user.setToken("token-ana");
        user.setLoggedIn(true);
        UserDbHelper.createOrUpdate(user);
        android.app.Application app = RuntimeEnvironment.getApplication();

        // The category must be the app's own package name so the broadcast can reach the app's
        // receiver; the extras value "77;0" must end in a channel screen for id 77.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("extras", "77;0")
                .putExtra("title", "Padaria")
                .putExtra("message", "Pão quente"));
        // Running the main looper delivers the broadcast. Robolectric only records the service
        // start that follows, so the next lines find it and run it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent received = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), received.getComponent().getClassName());
        // onHandleIntent runs synchronously here, so the notification exists as soon as the call
        // returns.
        Robolectric.buildService(GcmIntentService.class, received).create().get().onHandleIntent(received);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Padaria", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The saved intents form the back stack: the tabbed main screen first, then the channel
        // screen on top.
        Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(MyPushMainTabbedActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(ChannelActivity.class.getName(), opened[1].getComponent().getClassName());
        assertEquals(77L, opened[1].getLongExtra("id", 0));
    }

    @Test
    public void aChatPushIsNotifiedAndOpensTheConversation() throws Exception {
        Notification shown = notifyChatPushToChattest1();
        Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(ContactChatViewer.class.getName(), opened[1].getComponent().getClassName());
        assertEquals("chattest2@localhost", opened[1].getStringExtra("user"));
    }

    @Test
    public void aChatPushTickerKeepsTheTextHiddenWhenChatsShowNoText() throws Exception {
        // commit writes synchronously, so the setting is stored before the push is handled.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("chats_show_text", false).commit();
        assertNull(notifyChatPushToChattest1().tickerText);
    }

    private static Notification notifyChatPushToChattest1() throws Exception {
        // Waits until the data Application reports itself initialized, running the main looper
        // meanwhile.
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
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Sends the local "loggedIn" broadcast and runs the looper so its receivers see it before
        // the push is handled.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("loggedIn"));
        shadowOf(Looper.getMainLooper()).idle();

        // Built directly for the service; the expected chat user "chattest2@localhost" must come
        // from the last field of this extras value.
        Intent received = new Intent(app, GcmIntentService.class)
                .putExtra("extras", "0;0;U;chattest2")
                .putExtra("message", "Oi, tudo bem?");
        Robolectric.buildService(GcmIntentService.class, received).create().get().onHandleIntent(received);
        shadowOf(Looper.getMainLooper()).idle();

        // Both chat tests read the notification posted under id 3.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
    }
}
