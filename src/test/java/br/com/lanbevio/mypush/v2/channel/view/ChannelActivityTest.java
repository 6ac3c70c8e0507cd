/*
 * Tests ChannelActivity and ChannelDetailsActivity for channel 5 against a LocalBackend, logged in
 * as user 7. build() registers answers for the channel, its timeline and its documents before the
 * activity starts; open() builds the screen inside a hold so the menu exists before the channel's
 * answer, then empties later timeline pages. The tests check the feed, the header, the menu items
 * by ownership, the subscribe and silence requests, and the undoing of a failed subscription. The
 * last two tap the centre of the details map, where a fixed push lies.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrotro.android.data.Application;

import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    /**
     * Channel 5 belongs to user 8 and is not subscribed, silenced or blocked; tests replace
     * ownerId to make user 7 the owner, or add a category.
     */
    private static final String CHANNEL = "{\"id\":5,\"name\":\"Notícias\",\"description\":\"O dia na cidade\",\"type\":0,"
            + "\"status\":1,\"ownerId\":8,\"subscribed\":false,\"silenced\":false,\"blocked\":false,"
            + "\"services\":[{\"id\":3,\"channelId\":5,\"name\":\"Previsão\"}]}";
    /**
     * A timeline with one push of channel 5, whose body the feed must show.
     */
    private static final String PUSHES = "[{\"id\":31,\"channelId\":5,\"feedType\":1,\"deliveredDate\":\"2026-12-17T10:00:00Z\","
            + "\"push\":{\"id\":31,\"channelId\":5,\"channelName\":\"Notícias\",\"body\":\"Chove amanhã na cidade\","
            + "\"pushType\":0,\"notNotification\":true}}]";

    /**
     * Set by open() or directly by a test.
     */
    private ChannelActivity activity;

    @Before
    public void logIn() {
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret1", "token-ana");
        // Id 7 differs from the owner 8 in CHANNEL, so by default the user does not own the
        // channel.
        user.setId(7);
        UserDbHelper.createOrUpdate(user);
    }

    private static ActivityController<ChannelActivity> build(LocalBackend backend, String channel) {
        // The answers are registered before the activity is built, so the requests it sends as it
        // starts find them; the intent names channel 5.
        backend.answer("GET", "/channels/5", 200, channel)
                .answer("GET", "/pushes/user/timeline", 200, PUSHES)
                .answer("GET", "/channels/5/documents", 200, "[]");
        return Robolectric.buildActivity(ChannelActivity.class,
                ChannelActivity.getActivityIntent(RuntimeEnvironment.getApplication(), "Notícias", 5L));
    }

    /** Opens the channel of user 8; as on a device, its menu exists before the channel's answer comes in. */
    private void open(LocalBackend backend) throws Exception {
        // setup() completes, and the menu is made, before the held channel answer is handled.
        try (Socket latency = LocalBackend.hold()) {
            activity = build(backend, CHANNEL).setup().get();
            latency.getOutputStream().write('x');
            latency.getInputStream().read();
        }
        // The first timeline request must get PUSHES before later pages are answered with an empty
        // list.
        LocalBackend.await(() -> backend.last("GET", "/pushes/user/timeline") != null);
        // The backend does not tell pages apart: the pages after the first are empty.
        backend.answer("GET", "/pushes/user/timeline", 200, "[]");
    }

    @Test
    public void showsTheChannelsFeedAndServicesAndSubscribesAndSilences() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", "/users/7/subscriptions/5/subscribe", 200, "{}")
                    .answer("POST", "/channels/5/silence", 200, "{}");
            open(backend);

            // The pattern picks channelId and its digits out of the timeline query, whatever else
            // it holds; it must name channel 5.
            assertEquals("channelId=5", backend.last("GET", "/pushes/user/timeline").query.replaceAll(".*(channelId=\\d+).*", "$1"));
            ListView feed = (ListView) activity.findViewById(R.id.activityFeedListView);
            // The push's row is read at position 1, so more than one entry is awaited.
            LocalBackend.await(() -> feed.getAdapter().getCount() > 1);
            View row = feed.getAdapter().getView(1, null, feed);
            assertEquals("Chove amanhã na cidade", ((TextView) row.findViewById(R.id.expandable_text)).getText().toString());
            // The header shows the channel name in upper case.
            assertEquals("NOTÍCIAS", ((TextView) activity.findViewById(R.id.name)).getText().toString());
            Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            // For a user who is not the owner, silence is offered and delete is hidden.
            assertTrue(menu.findItem(R.id.action_silence).isVisible());
            assertFalse(menu.findItem(R.id.action_delete).isVisible());

            // The subscribed view shows at once, before the POST is answered; the POST is then
            // awaited.
            activity.findViewById(R.id.unsubscribed).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribed).getVisibility());
            LocalBackend.await(() -> backend.last("POST", "/users/7/subscriptions/5/subscribe") != null);

            shadowOf(activity).clickMenuItem(R.id.action_silence);
            LocalBackend.await(() -> backend.last("POST", "/channels/5/silence") != null);
            // The silence request carries silence=true in its query, and the top status banner is
            // shown.
            assertEquals("silence=true", backend.last("POST", "/channels/5/silence").query);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_top_status).getVisibility());

            shadowOf(activity).clickMenuItem(R.id.action_details);
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChannelDetailsActivity.class.getName(), details.getComponent().getClassName());
            // The details screen gets the channel as a JSON string extra, whose id must be 5.
            assertEquals(5L, new JSONObject(details.getStringExtra("CHANNEL_DETAILS_EXTRA")).getLong("id"));
        }
    }

    @Test
    public void theOwnersMenuIsWholeWhenTheChannelComesBeforeTheMenu() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // User 7 owns the channel, whose answer is handled before the screen, and so its menu, is shown.
            ActivityController<ChannelActivity> controller = build(backend, CHANNEL.replace("\"ownerId\":8", "\"ownerId\":7")).create();
            LocalBackend.await(() -> controller.get().findViewById(R.id.genericProgressBar).getVisibility() == View.GONE);
            Menu menu = ((Toolbar) controller.start().resume().visible().get().findViewById(R.id.toolbar)).getMenu();
            assertTrue(menu.findItem(R.id.action_silence).isVisible());
            assertTrue(menu.findItem(R.id.action_delete).isVisible());
        }
    }

    @Test
    public void theOwnersDeleteAsksWithTheWarningText() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            activity = build(backend, CHANNEL.replace("\"ownerId\":8", "\"ownerId\":7")).setup().get();
            Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            // Built without a hold, so waiting for delete to become visible covers either order of
            // menu and answer.
            LocalBackend.await(() -> menu.findItem(R.id.action_delete).isVisible());

            shadowOf(activity).clickMenuItem(R.id.action_delete);
            // The confirmation dialog's message must be the delete warning text.
            assertEquals(activity.getString(R.string.delete_channel_warning),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void aFailedSubscriptionIsUndoneAndReported() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // A 500 answer makes the subscription fail.
            backend.answer("POST", "/users/7/subscriptions/5/subscribe", 500, "{}");
            open(backend);
            // Waits until the buttons header shows, which is after the channel's answer, before
            // tapping.
            LocalBackend.await(() -> activity.findViewById(R.id.buttons_header).getVisibility() == View.VISIBLE);

            activity.findViewById(R.id.unsubscribed).performClick();
            // After the error toast, the unsubscribed button must be back and the subscribed view
            // hidden.
            LocalBackend.await(() -> activity.getString(R.string.error_subscribe_channel).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.unsubscribed).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.subscribed).getVisibility());
        }
    }

    /** The channel's details, with a fixed push where the map starts, in the middle of its view. */
    private static ActivityController<ChannelDetailsActivity> detailsWithAFixedPush(LocalBackend backend) throws Exception {
        // One fixed push with coordinates and a radius, and counts of likes and subscribers.
        backend.answer("GET", "/channels/5/detail", 200, "{\"likes\":1,\"subscribers\":2,\"fixedPushes\":[{\"hasReceived\":false,"
                + "\"receivers\":\"2\",\"latitude\":\"-12.39\",\"longitude\":\"-50.84\",\"radius\":\"100\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailsActivity.class).putExtra(
                ChannelDetailsActivity.CHANNEL_DETAILS_EXTRA, CHANNEL.replace("\"type\":0", "\"category\":{\"id\":2,\"name\":\"Cidade\"},\"type\":0"));
        ActivityController<ChannelDetailsActivity> controller = Robolectric.buildActivity(ChannelDetailsActivity.class, intent).setup();
        // The map container becoming visible marks the details answer as handled.
        LocalBackend.await(() -> controller.get().findViewById(R.id.mapContainer).getVisibility() == View.VISIBLE);
        return controller;
    }

    @Test
    public void aFixedPushWithNoKnownAddressSaysSoInItsInfoWindow() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // The push lies where the map starts, in the middle of its view; the geocoder knows no address there.
            ChannelDetailsActivity details = detailsWithAFixedPush(backend).get();

            View map = details.getSupportFragmentManager().findFragmentById(R.id.maps).getView();
            // An ACTION_UP at the centre of the map view, with down and event times 0, acts as a
            // tap on the push lying there.
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));

            String noAddress = details.getString(R.string.not_enough_data_about_this_address);
            // The info window's value view may not exist yet, so it is checked for null before its
            // text is read.
            LocalBackend.await(() -> map.findViewById(R.id.detailValue) != null
                    && noAddress.equals(((TextView) map.findViewById(R.id.detailValue)).getText().toString()));
        }
    }

    @Test
    public void leavingTheDetailsWhileAFixedPushsAddressIsLookedUpIsSafe() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ActivityController<ChannelDetailsActivity> controller = detailsWithAFixedPush(backend);

            // The lookup waits (as on a slow network) until the user has left the screen.
            CountDownLatch left = new CountDownLatch(1);
            // Blocks a task on the Application's background runner until left is counted down, at
            // most 10 seconds, so the screen is torn down before the address lookup goes on.
            Application.getInstance().runInBackground(() -> {
                try {
                    left.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            });
            View map = controller.get().getSupportFragmentManager().findFragmentById(R.id.maps).getView();
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
            // The screen is destroyed while the lookup is still held back.
            controller.pause().stop().destroy();
            left.countDown();
            CountDownLatch lookedUp = new CountDownLatch(1);
            // A task queued after the release; once it has run, idling the main looper runs
            // whatever the lookup posted for the destroyed screen, and the test passes if nothing
            // throws.
            Application.getInstance().runInBackground(lookedUp::countDown);
            lookedUp.await();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
