/*
 * Covers two map screens. The first test signs in to chat, waits for the app's XMPP account to
 * connect, and logs a plain Smack client in as the second user. It then runs a nearby search
 * against the local backend, which answers with two places, and sends a message from the transmit
 * screen. The message must reach the other attendant once, sent from the signed-in account. The
 * second test, with the FoundAddress shadow, types an address, looks it up, and confirms the
 * point. It then checks the returned address and that the lookup flag stayed false.
 */
package br.com.lanbevio.mypush.v2.nearme.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.connection.ConnectionState;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.places.view.ManagePlaceActivityTest.FoundAddress;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.testing.TestUsers;
import br.com.lanbevio.mypush.v2.maps.MapsActivity;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

/**
 * Needs prosody on localhost:5222 with the users chattest1 and chattest2 (passwords secret1 and
 * secret2); chattest2 attends the place found nearby and is a plain XMPP client here.
 */
@RunWith(RobolectricTestRunner.class)
public class NearmeMapActivityTest {

    /**
     * Calls LocalBackend.await up to three times. The AssertionError of the first two failed tries
     * is swallowed and the third is rethrown, while any other exception ends the loop at once.
     */
    private static void awaitUpTo30Seconds(Callable<Boolean> condition) throws Exception {
        for (int attempt = 1; ; attempt++) {
            try {
                LocalBackend.await(condition);
                return;
            } catch (AssertionError e) {
                if (attempt == 3) {
                    throw e;
                }
            }
        }
    }

    @Test
    public void aMessageWrittenToThePlacesFoundNearbyReachesTheirAttendant() throws Exception {
        TestUsers.logInToChat();
        // The app's chat account id is read once, so the wait below checks the state of that one
        // account.
        String account = XmppManager.getCurrentXmppAccount();
        // an account that an earlier test of this run left behind reconnects after a while
        awaitUpTo30Seconds(() -> AccountManager.getInstance().getAccount(account).getState() == ConnectionState.connected);

        // The service name "localhost" is the domain in the JIDs compared later, such as
        // chattest1@localhost.
        ConnectionConfiguration configuration = new ConnectionConfiguration("localhost", 5222, "localhost");
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        XMPPConnection attendant = new XMPPConnection(configuration);
        attendant.connect();
        try (LocalBackend backend = new LocalBackend()) {
            // A CopyOnWriteArrayList is used because the listener appends on Smack's thread while
            // the test thread reads the list.
            List<Message> received = new CopyOnWriteArrayList<>();
            // The filter passes only Message packets, which makes the cast to Message hold for
            // every packet the listener gets.
            attendant.addPacketListener(packet -> received.add((Message) packet), new PacketTypeFilter(Message.class));
            // The listener is registered before login, so no message that arrives after login goes
            // unrecorded.
            attendant.login("chattest2", "secret2", "test");
            // Two places: the first is attended by chattest2, the second by chattest1, the account
            // signed in above.
            backend.answer("POST", "/search/nearme", 200, "{\"places\":[{\"place\":{\"id\":42,\"name\":\"Padaria\",\"category\":{\"id\":2,\"name\":\"Padarias\"},"
                    + "\"latitude\":\"-23.5\",\"longitude\":\"-46.6\",\"attendentUserName\":\"chattest2\"},\"distance\":120},"
                    + "{\"place\":{\"id\":43,\"name\":\"Minha loja\",\"category\":{\"id\":3,\"name\":\"Lojas\"},\"latitude\":\"-23.5\",\"longitude\":\"-46.6\","
                    + "\"attendentUserName\":\"chattest1\"}}],\"professionals\":[],\"pushes\":[]}");

            NearmeMapActivity map = Robolectric.buildActivity(NearmeMapActivity.class,
                    NearmeMapActivity.getActivityIntent(RuntimeEnvironment.getApplication())).setup().get();
            // Idling finishes the map screen's queued setup before the search text is typed.
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) map.findViewById(R.id.searchEditText)).setText("padaria");
            map.findViewById(R.id.localSearchHolder).performClick();
            LocalBackend.await(() -> backend.last("POST", "/search/nearme") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/search/nearme").body);
            // The typed text goes to the backend as the request's "category" field.
            assertEquals("padaria", body.getString("category"));
            // The search holder hides once results are handled, so this wait marks the places as
            // loaded.
            LocalBackend.await(() -> map.findViewById(R.id.localSearchHolder).getVisibility() != android.view.View.VISIBLE);

            map.findViewById(R.id.spreadMessage).performClick();
            Intent next = shadowOf(map).getNextStartedActivity();
            assertEquals(MessageTransmitActivity.class.getName(), next.getComponent().getClassName());

            MessageTransmitActivity transmit = Robolectric.buildActivity(MessageTransmitActivity.class, next).setup().get();
            // The nanoTime suffix makes each run's text unique, so a message left over from an
            // earlier run cannot match.
            String text = "Tem pão? " + System.nanoTime();
            ((EditText) transmit.findViewById(R.id.commentEditText)).setText(text);
            transmit.findViewById(R.id.transmition_button_send).performClick();
            // Sending asks for confirmation in an AlertDialog; its positive button confirms.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            LocalBackend.await(() -> !received.isEmpty());
            assertEquals(text, received.get(0).getBody());
            // getFrom returns a full JID with a resource; splitting on "/" keeps the bare part for
            // comparison.
            assertEquals("chattest1@localhost", received.get(0).getFrom().split("/")[0]);
            assertEquals(1, received.size()); // the user's own place is left out
        } finally {
            attendant.disconnect();
        }
    }

    @Test
    @Config(shadows = FoundAddress.class)
    public void aSearchedAddressIsLookedUpOffTheMainThread() throws Exception {
        // The flag is a static field, so it is reset here before this test's lookup and then
        // checked to be false at the end.
        FoundAddress.onMainThread = false;
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) map.findViewById(R.id.typedAddressEditText)).setText("Rua A, 10");
        map.findViewById(R.id.mapButton).performClick();
        // The user confirms the found point once its address has come.
        LocalBackend.await(() -> {
            map.findViewById(R.id.btnRequest).performClick();
            return map.isFinishing();
        });
        // getResultIntent reads the intent the screen passed with its result before finishing;
        // GET_ADRESS holds the confirmed address text.
        assertEquals("Rua A, 10 - São Paulo", shadowOf(map).getResultIntent().getStringExtra(MapsActivity.GET_ADRESS));
        assertFalse(FoundAddress.onMainThread);
    }
}
