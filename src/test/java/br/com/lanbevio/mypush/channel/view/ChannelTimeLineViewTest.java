/*
 * Robolectric tests for the older channel timeline check three things. The toolbar menu must end
 * up complete whether it is built before or after the channel's fetch is answered. A failed
 * refresh must not close a channel that is already stored. A web push's link must open. A @Before
 * step stores a logged-in user with id 7, which both the pushes path and the owner check use.
 * build registers answers for the channel and its pushes and returns a controller that has not
 * started, so a test can override an answer before setup or step through the lifecycle itself.
 */
package br.com.lanbevio.mypush.channel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.controller.ChannelTimeLineController;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;

/** The older channel timeline's menu, whichever comes first: the menu or the channel's answer. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTimeLineViewTest {

    /**
     * ownerId 8 differs from the logged-in user's 7, so by default the user is only a subscriber;
     * the services list is empty.
     */
    private static final String CHANNEL = "{\"id\":31,\"name\":\"Padaria Central\",\"status\":1,\"type\":0,\"ownerId\":8,"
            + "\"lastUpdate\":\"2026-12-01T10:00:00Z\",\"services\":[]}";

    @Before
    public void logIn() {
        // The rows are cleared first, so the one user stored is the one the screen reads.
        UserDbHelper.deleteAllRows();
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "segredo", "tok-1");
        user.setId(7);
        UserDbHelper.createOrUpdate(user);
    }

    private static ActivityController<ChannelTimeLineView> build(LocalBackend backend, String channel) {
        // The pushes path is /pushes/{user}/{channel}/search/, here user 7 and channel 31, and the
        // channel id goes in as a string extra.
        backend.answer("GET", "/channels/31", 200, channel).answer("GET", "/pushes/7/31/search/", 200, "[]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelTimeLineView.class)
                .putExtra(ChannelTimeLineController.ID_CHANNEL_KEY, "31");
        return Robolectric.buildActivity(ChannelTimeLineView.class, intent);
    }

    @Test
    public void aSubscribersMenuIsWholeWhenTheMenuComesFirst() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ChannelTimeLineView activity;
            // setup, and with it the menu, runs while the hold is open, so the channel's answer
            // can only be handled after the menu exists.
            try (Socket latency = LocalBackend.hold()) {
                activity = build(backend, CHANNEL).setup().get();
                latency.getOutputStream().write('x');
                latency.getInputStream().read();
            }
            LocalBackend.await(() -> ChannelDbHelper.getChannelById(31) != null);
            Menu menu = activity.toolbar.getMenu();
            assertTrue(menu.findItem(R.id.action_silence).isVisible());
            assertTrue(menu.findItem(R.id.action_clear).isVisible());
            // A subscriber may silence and clear, but may not send pushes.
            assertFalse(menu.findItem(R.id.action_send_push).isVisible());
        }
    }

    @Test
    public void theOwnersMenuIsWholeWhenTheChannelComesFirst() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // Swapping ownerId to 7 makes the logged-in user the owner; only create runs, so the
            // channel is stored before start and resume build the menu.
            ActivityController<ChannelTimeLineView> controller = build(backend, CHANNEL.replace("\"ownerId\":8", "\"ownerId\":7")).create();
            LocalBackend.await(() -> ChannelDbHelper.getChannelById(31) != null);
            Menu menu = controller.start().resume().visible().get().toolbar.getMenu();
            assertTrue(menu.findItem(R.id.action_silence).isVisible());
            assertTrue(menu.findItem(R.id.action_send_push).isVisible());
        }
    }

    @Test
    public void aStoredChannelStaysOpenWhenItsRefreshFails() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ChannelEntity stored = new ChannelEntity();
            stored.setId(31);
            stored.setName("Padaria Central");
            stored.setStatus(1);
            ChannelDbHelper.createOrUpdate(stored);
            ActivityController<ChannelTimeLineView> controller = build(backend, CHANNEL);
            // This later answer replaces the 200 from build, so the refresh fails while a copy is
            // already stored.
            backend.answer("GET", "/channels/31", 500, "{}");
            ChannelTimeLineView activity = controller.setup().get();
            LocalBackend.await(() -> backend.last("GET", "/channels/31") != null);
            // About one second of repeated idling lets any handling of the failure that was posted
            // to the main thread run before the check.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void aWebPushsLinkOpensFromTheTimeline() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ActivityController<ChannelTimeLineView> controller = build(backend, CHANNEL);
            backend.answer("GET", "/pushes/7/31/search/", 200, "[{\"id\":5,\"channelId\":31,\"push\":{\"id\":99,"
                    + "\"pushType\":1,\"body\":\"Cardápio\",\"link\":\"http://localhost/menu\",\"createDate\":\"2026-12-16T17:00:00Z\"},"
                    + "\"deliveredDate\":\"2026-12-16T17:00:01Z\"}]");
            ChannelTimeLineView activity = controller.setup().get();
            // The adapter is a field of the static controller and appears only after the pushes
            // answer, so both its presence and its single row are awaited.
            LocalBackend.await(() -> ChannelTimeLineView.timeLineController.feedAdapter != null
                    && ChannelTimeLineView.timeLineController.feedAdapter.getCount() == 1);
            View row = ChannelTimeLineView.timeLineController.feedAdapter.getView(0, null, activity.pushes);
            // performClick returns true only when the url view has a click listener, so this also
            // checks that the link is wired.
            assertTrue(row.findViewById(R.id.url).performClick());
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(PushWebView.class.getName(), web.getComponent().getClassName());
            assertEquals("http://localhost/menu", web.getStringExtra("url"));
        }
    }
}
