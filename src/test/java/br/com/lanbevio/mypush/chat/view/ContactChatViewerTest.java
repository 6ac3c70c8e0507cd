/*
 * Integration tests run the app's XMPP account against a local server, with a second plain Smack
 * connection acting as the contact. They check sending, receiving, attachments, paging back
 * through the server's archive, and the behaviour of audio rows. Helpers find a message's item in
 * the adapter (shows), its laid-out row (row) and its position. They also build picture and audio
 * rows by having the contact send a FileExtension whose media URL a LocalBackend answers.
 * openAndLoadMore and pageBack wipe the stored messages and reset the history state before
 * opening, so each paging test starts as a fresh process would. Every test that connects the
 * contact disconnects it in finally.
 */
package br.com.lanbevio.mypush.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.connection.ConnectionState;
import com.dorrotro.android.data.extension.file.ContactExtension;
import com.dorrotro.android.data.extension.file.FileExtension;
import com.dorrotro.android.data.extension.file.LocationExtension;
import com.dorrotro.android.data.message.MessageItem;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.message.MessageTable;
import com.google.android.gms.maps.model.LatLng;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.maps.MapsActivity;
import br.com.lanbevio.mypush.places.view.ManagePlaceActivityTest;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.testing.ReadOnlyProvider;
import br.com.lanbevio.mypush.testing.TestUsers;
import br.com.lanbevio.mypush.v2.chat.utils.HistoryManager;
import br.com.lanbevio.mypush.v2.chat.utils.XEP0313IQ;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

/**
 * Needs prosody on localhost:5222 with the users chattest1 and chattest2 (passwords secret1 and
 * secret2). chattest2 is a plain XMPP client here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagePlaceActivityTest.FoundAddress.class)
public class ContactChatViewerTest {

    /** The device's phone book: contact 9, Bia, with a phone and an e-mail. */
    public static class PhoneBook extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection, so the three values per row fit only a
            // three-column projection in that order; any id other than 9 in the first selection
            // argument gives an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("9".equals(selectionArgs[0])) {
                cursor.addRow(new Object[] {"Bia", Phone.CONTENT_ITEM_TYPE, "+55 11 99999-0000"});
                cursor.addRow(new Object[] {"Bia", Email.CONTENT_ITEM_TYPE, "bia@example.com"});
            }
            return cursor;
        }
    }

    @Test
    public void aTypedMessageReachesTheContactAndItsReplyShowsInTheConversation() throws Exception {
        final String account = logIn();
        XMPPConnection contact = connection();
        try {
            // A list that is safe to share between threads, since packets are added on the
            // connection's listener thread while the test reads them.
            final List<Message> received = new CopyOnWriteArrayList<>();
            contact.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    received.add((Message) packet);
                }
            }, new PacketTypeFilter(Message.class));
            contact.login("chattest2", "secret2", "test");
            // written on another device, so only the archive has them: one more than a page
            XMPPConnection device = connection();
            device.login("chattest1", "secret1", "other");
            final String oldest = "Antiga " + System.nanoTime();
            // i runs from 0 to MAX inclusive, so MAX + 1 messages are sent; the first has the bare
            // oldest text, and each later one appends its index.
            for (int i = 0; i <= XEP0313IQ.MAX; i++) {
                Message old = new Message("chattest2@localhost", Message.Type.chat);
                old.setBody(i == 0 ? oldest : oldest + " " + i);
                device.sendPacket(old);
            }
            // The contact receives them in order, so the arrival of the last one means all of them
            // were delivered before the device disconnects.
            LocalBackend.await(() -> withBody(received, oldest + " " + XEP0313IQ.MAX) != null);
            device.disconnect();

            Intent intent = ContactChatViewer.createIntent(RuntimeEnvironment.getApplication(), account, "chattest2@localhost");
            // Opens with an empty store and pages back until the oldest message shows, checking
            // that each message appears once and in order.
            ContactChatViewer viewer = openAndLoadMore(intent, oldest, XEP0313IQ.MAX + 1);
            final ListView list = (ListView) viewer.findViewById(android.R.id.list);

            final String text = "Olá " + System.nanoTime();
            ((EditText) viewer.findViewById(R.id.chat_input)).setText(text);
            viewer.findViewById(R.id.chat_send).performClick();

            LocalBackend.await(() -> withBody(received, text) != null);
            Message delivered = withBody(received, text);
            // Only the bare address is compared, since the resource after the slash belongs to the
            // app's session.
            assertEquals("chattest1@localhost", delivered.getFrom().split("/")[0]);
            assertNull("sent at once, so not marked as delayed", delivered.getExtension("x", "jabber:x:delay"));

            final String reply = "Tudo bem " + System.nanoTime();
            Message answer = new Message(delivered.getFrom(), Message.Type.chat);
            answer.setBody(reply);
            contact.sendPacket(answer);
            // Texts carry a nanoTime suffix, so messages from earlier runs that are still in the
            // archive cannot match.
            LocalBackend.await(() -> shows(list.getAdapter(), reply) != null);
            assertFalse(shows(list.getAdapter(), text).isIncoming());

            // a picture from the contact, fetched with its button, opens in the viewer when tapped
            final String photo = "Foto " + System.nanoTime();
            // The backend is needed only while the picture downloads, so it closes before the
            // image is tapped.
            try (LocalBackend backend = new LocalBackend().answer("GET", "/ejabberd/chat/media", 200, "png")) {
                answer = new Message(delivered.getFrom(), Message.Type.chat);
                answer.setBody(photo);
                answer.addExtension(new FileExtension("image/png", photo + ".png", null, 3, null,
                        viewer.getString(R.string.host) + "ejabberd/chat/media?random=1", null));
                contact.sendPacket(answer);
                LocalBackend.await(() -> shows(list.getAdapter(), photo) != null);
                // Selecting the last row scrolls the list, so the new picture's row is laid out
                // and can be found.
                list.setSelection(list.getCount() - 1);
                LocalBackend.await(() -> row(list, photo) != null);
                row(list, photo).findViewById(R.id.centerButton).performClick();
                // The download has finished once the item carries a local URI.
                LocalBackend.await(() -> shows(list.getAdapter(), photo).getLocalUri() != null);
            }
            // A touch at the image's center goes through the list's own dispatch, as a screen tap
            // would.
            tap(list, row(list, photo).findViewById(R.id.image));
            Intent opened = shadowOf(viewer).getNextStartedActivity();
            assertEquals(ImageDisplayActivity.class.getName(), opened.getComponent().getClassName());
            // The image viewer gets the downloaded file's local URI, not the server URL.
            assertEquals(shows(list.getAdapter(), photo).getLocalUri(), opened.getStringExtra("image"));

            // Registers PhoneBook under the contacts authority, so the picker's result resolves to
            // contact 9.
            Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
            Intent pick = attach(viewer, OptionsDialogChooser.ActivatedItems.CONTACT_PICKER);
            // The result carries the contacts URI with id 9 appended, which PhoneBook answers with
            // one phone and one e-mail.
            shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 9)));
            pick = attach(viewer, OptionsDialogChooser.ActivatedItems.LOCATION_PICKER);
            MapsActivity map = Robolectric.buildActivity(MapsActivity.class, pick).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            map.onMapClick(new LatLng(-23.5, -46.6));
            // The click is repeated on each poll, since the map screen only finishes once it can
            // return the chosen place.
            LocalBackend.await(() -> {
                map.findViewById(R.id.btnRequest).performClick();
                return map.isFinishing();
            });
            // Hands the map's result code and intent back to the chat, as if the system returned
            // them.
            shadowOf(viewer).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

            // The location is sent after the contact card, so its arrival means both messages are
            // in received.
            LocalBackend.await(() -> withBody(received, viewer.getString(R.string.location)) != null);
            Message sent = withBody(received, viewer.getString(R.string.contact));
            ContactExtension card = (ContactExtension) sent.getExtension(ContactExtension.ELEMENT_NAME, ContactExtension.NAMESPACE);
            assertEquals("Bia", card.getName());
            assertEquals("+55 11 99999-0000", card.getPhones());
            assertEquals("bia@example.com", card.getEmails());
            assertNull(sent.getExtension("x", "jabber:x:delay"));
            sent = withBody(received, viewer.getString(R.string.location));
            LocationExtension place = (LocationExtension) sent.getExtension(LocationExtension.ELEMENT_NAME, LocationExtension.NAMESPACE);
            assertEquals("-23.5", place.getLatitude());
            // The city is not part of the clicked coordinates; it comes from the address lookup,
            // which the class's Config replaces with ManagePlaceActivityTest.FoundAddress.
            assertEquals("São Paulo", place.getCity());

            final String both = "Contato e local " + System.nanoTime();
            answer = new Message(delivered.getFrom(), Message.Type.chat);
            answer.setBody(both);
            // The contact sends back the same card and place extensions in one message, so both
            // must be parsed from an incoming message.
            answer.addExtension(card);
            answer.addExtension(place);
            contact.sendPacket(answer);
            LocalBackend.await(() -> shows(list.getAdapter(), both) != null);
            MessageItem back = shows(list.getAdapter(), both);
            assertTrue(back.isIncoming());
            assertEquals("+55 11 99999-0000", back.getContact().phoneList);
            assertEquals("-46.6", back.getLongitude());

            // reopened, the chat reads the contact and the place back from the database
            MessageManager.getInstance().deleteMessagesHistoryLoaded(account, "chattest2@localhost");
            // A new viewer is built from the same intent; only its list is kept, to check the rows
            // rebuilt from storage.
            ListView reopened = (ListView) Robolectric.buildActivity(ContactChatViewer.class, intent).setup().get().findViewById(android.R.id.list);
            LocalBackend.await(() -> shows(reopened.getAdapter(), both) != null);
            back = shows(reopened.getAdapter(), both);
            assertEquals("+55 11 99999-0000", back.getContact().phoneList);
            assertEquals("-46.6", back.getLongitude());
        } finally {
            contact.disconnect();
        }
    }

    @Test
    public void aPictureOpenedFromAChatStillShowsAfterTheScreenTurns() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageDisplayActivity.class).putExtra("image", "file:///sdcard/foto.png");
        // Calling recreate after setup checks that the restored activity does not add a second
        // view to the container.
        ImageDisplayActivity display = Robolectric.buildActivity(ImageDisplayActivity.class, open).setup().recreate().get();
        assertEquals(1, ((ViewGroup) display.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void olderMessagesWhoseReceiptsTheAppSentLoadFromTheArchiveAfterAFreshStart() throws Exception {
        final String account = logIn();
        XMPPConnection contact = connection();
        try {
            final List<Packet> receipts = new CopyOnWriteArrayList<>();
            // Only packets with a receipts received element are collected, so the list counts the
            // receipts the app sent.
            contact.addPacketListener(receipts::add, packet -> packet.getExtension("received", "urn:xmpp:receipts") != null);
            contact.login("chattest2", "secret2", "receipts");
            // received while the app is online, quicker than one a second: it answers each with a receipt
            final String oldest = "Com recibo " + System.nanoTime();
            // Twice the page size plus five means paging back needs more than two pages to reach
            // the oldest.
            final int count = 2 * XEP0313IQ.MAX + 5;
            for (int i = 0; i < count; i++) {
                if (i == count - 1) {
                    // the newest a second later: paging back goes on while the archive's count of the
                    // messages up to the page's second changes (HistoryManager)
                    Thread.sleep(1100);
                }
                Message message = new Message("chattest1@localhost", Message.Type.chat);
                message.setBody(i == 0 ? oldest : oldest + " " + i);
                message.addExtension(new DefaultPacketExtension("request", "urn:xmpp:receipts"));
                contact.sendPacket(message);
            }
            // One receipt per message shows the app got and answered all of them before it is
            // opened fresh.
            LocalBackend.await(() -> receipts.size() == count);
            openAndLoadMore(ContactChatViewer.createIntent(RuntimeEnvironment.getApplication(), account,
                    "chattest2@localhost"), oldest, count);
        } finally {
            contact.disconnect();
        }
    }

    @Test
    public void afterARestartAChatWithFewStoredMessagesShowsThemAndPagesBackToTheServersOlderOnes() throws Exception {
        final String account = logIn();
        final String user = "chattest2@localhost";
        XMPPConnection contact = connection();
        try {
            contact.login("chattest2", "secret2", "restart");
            // the first MAX + 1 are left only on the server, the last five, a second later, are stored
            final String oldest = "Antes " + System.nanoTime();
            // MAX + 6 messages: indexes 0 to MAX go first, then MAX + 1 to MAX + 5, which are the
            // five left in the store.
            final int count = XEP0313IQ.MAX + 6;
            for (int i = 0; i < count; i++) {
                if (i == XEP0313IQ.MAX + 1) {
                    // Waits until all of the first MAX + 1 are stored, then wipes them and waits
                    // for an empty store, so they remain only on the server.
                    LocalBackend.await(() -> MessageTable.getInstance().countMessages(account, user) == XEP0313IQ.MAX + 1);
                    MessageManager.getInstance().clearHistoryHard(account, user, null);
                    LocalBackend.await(() -> MessageTable.getInstance().countMessages(account, user) == 0);
                    Thread.sleep(1100);
                }
                Message message = new Message("chattest1@localhost", Message.Type.chat);
                message.setBody(i == 0 ? oldest : oldest + " " + i);
                contact.sendPacket(message);
            }
            // Exactly the five later messages are stored when the viewer opens.
            LocalBackend.await(() -> MessageTable.getInstance().countMessages(account, user) == 5);

            // a restart: the chat holds none of them, and the history's state is a new process's
            MessageManager.getInstance().deleteMessagesHistoryLoaded(account, user);
            HistoryManager.getInstance(account, user).resetVariables();
            ContactChatViewer viewer = Robolectric.buildActivity(ContactChatViewer.class,
                    ContactChatViewer.createIntent(RuntimeEnvironment.getApplication(), account, user)).setup().get();
            final ListView list = (ListView) viewer.findViewById(android.R.id.list);
            // Each of the five stored messages, indexes count - 5 to count - 1, must show from the
            // store before paging back starts.
            for (int i = count - 5; i < count; i++) {
                final String stored = oldest + " " + i;
                LocalBackend.await(() -> shows(list.getAdapter(), stored) != null);
            }
            pageBack(viewer, oldest, count);
        } finally {
            contact.disconnect();
        }
    }

    @Test
    public void aPictureRowReusedForAnotherPictureNoLongerFollowsTheFirstOnesDownload() throws Exception {
        final String account = logIn();
        XMPPConnection contact = connection();
        try (LocalBackend backend = new LocalBackend().answer("GET", "/ejabberd/chat/media", 200, "png")) {
            contact.login("chattest2", "secret2", "recycle");
            ContactChatViewer viewer = Robolectric.buildActivity(ContactChatViewer.class,
                    ContactChatViewer.createIntent(RuntimeEnvironment.getApplication(), account, "chattest2@localhost")).setup().get();
            ListView list = (ListView) viewer.findViewById(android.R.id.list);
            final String[] photos = {"Foto A " + System.nanoTime(), "Foto B " + System.nanoTime()};
            for (String photo : photos) {
                Message message = new Message("chattest1@localhost", Message.Type.chat);
                message.setBody(photo);
                message.addExtension(new FileExtension("image/png", photo + ".png", null, 3, null,
                        viewer.getString(R.string.host) + "ejabberd/chat/media?random=" + photo.hashCode(), null));
                contact.sendPacket(message);
            }
            LocalBackend.await(() -> shows(list.getAdapter(), photos[1]) != null);

            // the row of the first picture starts its download, then is reused for the second
            View row = list.getAdapter().getView(position(list, photos[0]), null, list);
            row.findViewById(R.id.centerButton).performClick();
            list.getAdapter().getView(position(list, photos[1]), row, list);
            LocalBackend.await(() -> shows(list.getAdapter(), photos[0]).getLocalUri() != null);

            // After the first download ends, the reused row still shows the second picture's
            // download button, so the finished download did not redraw a row that now belongs to
            // another message.
            assertEquals(View.VISIBLE, row.findViewById(R.id.centerButton).getVisibility());
        } finally {
            contact.disconnect();
        }
    }

    @Test
    public void aRecordingSentJustBeforeTheChatPausesIsKept() throws Exception {
        String account = logIn();
        ActivityController<ContactChatViewer> chat = Robolectric.buildActivity(ContactChatViewer.class,
                ContactChatViewer.createIntent(RuntimeEnvironment.getApplication(), account, "chattest2@localhost")).setup();
        ContactChatViewer viewer = chat.get();
        // Pressing mic and then send records and sends a voice message at once.
        viewer.findViewById(R.id.chat_mic).performClick();
        viewer.findViewById(R.id.sendButton).performClick();
        ListView list = (ListView) viewer.findViewById(android.R.id.list);
        String sent = viewer.getString(R.string.attached_sent_audio);
        LocalBackend.await(() -> shows(list.getAdapter(), sent) != null);
        File recording = new File(shows(list.getAdapter(), sent).getLocalUri());
        // what the microphone recorded (Robolectric's recorder writes nothing)
        assertTrue(recording.createNewFile());

        // Pausing the chat right after sending must not delete the recording's file.
        chat.pause();
        assertTrue(recording.exists());
    }

    @Test
    public void anAudioRowListensToTheProximitySensorOnlyWhileTheChatIsResumed() throws Exception {
        final String account = logIn();
        XMPPConnection contact = connection();
        try {
            contact.login("chattest2", "secret2", "sensor");
            ActivityController<ContactChatViewer> chat = Robolectric.buildActivity(ContactChatViewer.class,
                    ContactChatViewer.createIntent(RuntimeEnvironment.getApplication(), account, "chattest2@localhost")).setup();
            ListView list = (ListView) chat.get().findViewById(android.R.id.list);
            // The audio row's tag is the listener that the row registers with the sensor manager.
            SensorEventListener audio = (SensorEventListener) audioRow(contact, list, "Áudio " + System.nanoTime()).getTag();
            ShadowSensorManager sensors = shadowOf((SensorManager) chat.get().getSystemService(Context.SENSOR_SERVICE));
            // The listener is registered while the chat is resumed, removed on pause and
            // registered again on resume.
            assertTrue(sensors.hasListener(audio));

            chat.pause();
            assertFalse(sensors.hasListener(audio));
            chat.resume();
            assertTrue(sensors.hasListener(audio));
        } finally {
            contact.disconnect();
        }
    }

    @Test
    public void aPausedOrMovedAudioKeepsItsPlaceWhenItsRowIsDrawnAgain() throws Exception {
        final String account = logIn();
        XMPPConnection contact = connection();
        try {
            contact.login("chattest2", "secret2", "seek");
            ContactChatViewer viewer = Robolectric.buildActivity(ContactChatViewer.class,
                    ContactChatViewer.createIntent(RuntimeEnvironment.getApplication(), account, "chattest2@localhost")).setup().get();
            final ListView list = (ListView) viewer.findViewById(android.R.id.list);
            final String text = "Áudio " + System.nanoTime();

            // played for three seconds and paused
            View row = downloadedAudioRow(contact, list, text);
            row.findViewById(R.id.playButton).performClick();
            // Idling 3.5 seconds of main looper time advances playback, so the progress reads 3
            // whole seconds when paused.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            row.findViewById(R.id.playButton).performClick();
            SeekBar bar = (SeekBar) row.findViewById(R.id.seekBar);
            // Drawing the row again for the same item must restore the paused position rather than
            // reset it.
            list.getAdapter().getView(position(list, text), row, list);
            assertEquals(3, bar.getProgress());

            // moved to 0:30
            SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
            // The start and stop callbacks around setProgress make it a drag by the user, so the
            // row keeps the new position of 30 seconds.
            finger.onStartTrackingTouch(bar);
            bar.setProgress(30);
            finger.onStopTrackingTouch(bar);
            list.getAdapter().getView(position(list, text), row, list);
            assertEquals(30, bar.getProgress());
        } finally {
            contact.disconnect();
        }
    }

    @Test
    public void anAudioThatEndsAtTheEarGivesTheScreenBackWhenThePhoneMovesAway() throws Exception {
        // A proximity sensor is added so that the audio row has one to listen to.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(proximity);
        final String account = logIn();
        XMPPConnection contact = connection();
        try {
            contact.login("chattest2", "secret2", "ear");
            ContactChatViewer viewer = Robolectric.buildActivity(ContactChatViewer.class,
                    ContactChatViewer.createIntent(RuntimeEnvironment.getApplication(), account, "chattest2@localhost")).setup().get();
            ListView list = (ListView) viewer.findViewById(android.R.id.list);
            downloadedAudioRow(contact, list, "Áudio " + System.nanoTime()).findViewById(R.id.playButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A reading of 0 puts the phone at the ear, so the window is made untouchable while
            // the audio plays.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0}).build());
            int untouchable = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            assertEquals(untouchable, viewer.getWindow().getAttributes().flags & untouchable);

            // it ends, then the phone moves away from the ear
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
            // 70 seconds is past the audio's 65.4 seconds, so playback has ended; a reading of 5
            // then moves the phone away, and the flag must be cleared even though nothing plays.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5}).build());
            assertEquals(0, viewer.getWindow().getAttributes().flags & untouchable);
        } finally {
            contact.disconnect();
        }
    }

    /** Logs chattest1 in as the app does, and returns its chat account once connected. */
    private static String logIn() throws Exception {
        TestUsers.logInToChat();
        String account = XmppManager.getCurrentXmppAccount();
        // The chat must be connected before any message is sent or a viewer is opened.
        LocalBackend.await(() -> AccountManager.getInstance().getAccount(account).getState() == ConnectionState.connected);
        return account;
    }

    /**
     * Opens the chat of count messages sent, oldest first (oldest, oldest + " 1" ...), on a fresh start
     * (no stored messages, and the history's state as a new process has it): its last page shows
     * without the oldest, and it pages back to it.
     */
    private static ContactChatViewer openAndLoadMore(Intent intent, String oldest, int count) throws Exception {
        String account = intent.getStringExtra("account");
        // Wipes the stored messages, waits for an empty store and resets the history state, so the
        // viewer can get the messages only from the server archive.
        MessageManager.getInstance().clearHistoryHard(account, "chattest2@localhost", null);
        LocalBackend.await(() -> MessageTable.getInstance().countMessages(account, "chattest2@localhost") == 0);
        HistoryManager.getInstance(account, "chattest2@localhost").resetVariables();
        ContactChatViewer viewer = Robolectric.buildActivity(ContactChatViewer.class, intent).setup().get();
        final ListView list = (ListView) viewer.findViewById(android.R.id.list);
        // The newest message, count - 1, shows while the oldest does not, which shows the first
        // page is incomplete.
        LocalBackend.await(() -> shows(list.getAdapter(), oldest + " " + (count - 1)) != null);
        assertNull(shows(list.getAdapter(), oldest));
        pageBack(viewer, oldest, count);
        return viewer;
    }

    /**
     * Presses "Carregar mais mensagens" until the oldest of the count messages shows, each press
     * waiting for more rows: then each of them shows once, in the order sent.
     */
    private static void pageBack(ContactChatViewer viewer, String oldest, int count) throws Exception {
        final ListView list = (ListView) viewer.findViewById(android.R.id.list);
        for (int press = 0; shows(list.getAdapter(), oldest) == null; press++) {
            // Each press should load at least one archive page of MAX, so presses are bounded by
            // count / MAX; for count = MAX + 1 the loop allows presses 0 and 1, two in all.
            assertTrue(press <= count / XEP0313IQ.MAX);
            final int shown = list.getCount();
            viewer.findViewById(R.id.btn_load_more_messages).performClick();
            // The wait ends when rows are added or the oldest appears, so a press that only
            // completes the list still stops.
            LocalBackend.await(() -> list.getCount() > shown || shows(list.getAdapter(), oldest) != null);
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows that are not messages are kept as null, so indexes stay aligned with list
            // positions.
            texts.add(item instanceof MessageItem ? ((MessageItem) item).getText() : null);
        }
        for (int i = 0, at = -1; i < count; i++) {
            String text = i == 0 ? oldest : oldest + " " + i;
            // Equal first and last indexes mean the text appears at most once; an absent text
            // gives -1 both times and is caught by the next check.
            assertEquals(text, texts.lastIndexOf(text), texts.indexOf(text));
            // Each text must sit after the one before it, so the list holds the messages in the
            // order sent.
            assertTrue(text + " in " + texts, texts.indexOf(text) > at);
            at = texts.indexOf(text);
        }
    }

    /** A plain XMPP client's connection to prosody, not yet logged in. */
    private static XMPPConnection connection() throws Exception {
        ConnectionConfiguration configuration = new ConnectionConfiguration("localhost", 5222, "localhost");
        // The connection requires TLS; connect only opens the stream, and each test logs in with
        // its own resource.
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        XMPPConnection connection = new XMPPConnection(configuration);
        connection.connect();
        return connection;
    }

    /** Picks the item in the attach button's dialog, and returns the picker it starts. */
    private static Intent attach(ContactChatViewer viewer, OptionsDialogChooser.ActivatedItems item) {
        viewer.findViewById(R.id.chat_attach).performClick();
        // The dialog's items are tagged with their ActivatedItems value, which is how the chosen
        // one is found.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(item).performClick();
        // The picker does not run here; its intent is returned so that the test can feed a result
        // back.
        return shadowOf(viewer).getNextStartedActivity();
    }

    /** The list's row that shows the message, once laid out. */
    private static View row(ListView list, String text) {
        MessageItem item = shows(list.getAdapter(), text);
        for (int i = 0; item != null && i < list.getChildCount(); i++) {
            // Child indexes count from the first visible position, so only rows currently laid out
            // can be returned.
            if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) == item) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Has the contact send an audio, the text its message, and returns its row once laid out. */
    private static View audioRow(XMPPConnection contact, ListView list, String text) throws Exception {
        Message message = new Message("chattest1@localhost", Message.Type.chat);
        message.setBody(text);
        // Hashing the text into the URL gives each audio message its own media address.
        message.addExtension(new FileExtension("audio/mp4", text + ".m4a", null, 3, null,
                list.getContext().getString(R.string.host) + "ejabberd/chat/media?random=" + text.hashCode(), null));
        contact.sendPacket(message);
        LocalBackend.await(() -> shows(list.getAdapter(), text) != null);
        list.setSelection(list.getCount() - 1);
        LocalBackend.await(() -> row(list, text) != null);
        return row(list, text);
    }

    /** Has the contact send an audio of 1:05, the text its message, and downloads it with its row's button. */
    private static View downloadedAudioRow(XMPPConnection contact, ListView list, String text) throws Exception {
        // The backend answers the media URL only while the download runs.
        try (LocalBackend backend = new LocalBackend().answer("GET", "/ejabberd/chat/media", 200, "m4a")) {
            audioRow(contact, list, text).findViewById(R.id.centerButton).performClick();
            LocalBackend.await(() -> shows(list.getAdapter(), text).getLocalUri() != null);
        }
        // The duration is registered for the downloaded file's path as 65400 milliseconds, 1:05.4,
        // so the player and the seek bar see a length.
        ShadowMediaMetadataRetriever.addMetadata(Uri.parse(shows(list.getAdapter(), text).getLocalUri()).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65400");
        return row(list, text);
    }

    /** A finger's tap on the middle of the view, given to the list as the screen gives it. */
    private static void tap(ListView list, View view) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // For example, a view at window (40, 300) with size 200 by 100, in a list at (0, 100),
            // gets the point (140, 250) in list coordinates.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] - origin[0] + view.getWidth() / 2f,
                    at[1] - origin[1] + view.getHeight() / 2f, 0));
        }
        // One second of idling lets the click, which the list posts after the up event, run before
        // the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the first received message whose body equals text, or null.
     */
    private static Message withBody(List<Message> messages, String text) {
        for (Message message : messages) {
            if (text.equals(message.getBody())) {
                return message;
            }
        }
        return null;
    }

    private static int position(ListView list, String text) {
        // The loop has no upper bound, so it must only be called for a text that shows finds;
        // items are compared by identity.
        for (int i = 0; ; i++) {
            if (list.getAdapter().getItem(i) == shows(list.getAdapter(), text)) {
                return i;
            }
        }
    }

    /**
     * Returns the first MessageItem whose text equals the given one exactly, skipping other item
     * types, or null when none matches.
     */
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
