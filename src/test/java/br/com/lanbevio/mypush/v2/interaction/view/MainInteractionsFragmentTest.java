/*
 * Tests the interactions tab of the main screen against a LocalBackend with canned replies for
 * every request the screen makes on start. openInteractions opens the main activity, taps the
 * interactions entry of the bottom bar and waits until the list has rows. The tests then check the
 * unread marker, the read request, the detail screen a tap opens, and how an interaction whose
 * extras are not JSON is handled.
 */
package br.com.lanbevio.mypush.v2.interaction.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.feed.view.PushDetailActivity;
import br.com.lanbevio.mypush.v2.interaction.dto.UserInteractionDto;
import br.com.lanbevio.mypush.v2.main.view.MainFragmentTabsManager;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;

@RunWith(RobolectricTestRunner.class)
public class MainInteractionsFragmentTest {

    /**
     * Interaction 40 for push 31, with status "0"; extras is a JSON string nested in the JSON, so
     * its quotes are escaped twice.
     */
    private static final String COMMENTED = "{\"id\":40,\"userId\":7,\"interactionType\":\"4\",\"pushId\":31,"
            + "\"channelId\":5,\"status\":\"0\",\"creationDate\":\"2026-12-17T10:00:00Z\","
            + "\"extras\":\"{\\\"UserName\\\":\\\"bia\\\",\\\"ChannelName\\\":\\\"Notícias\\\",\\\"PushTitle\\\":\\\"Chuva\\\"}\"}";
    /**
     * Interaction 41, whose extras string is not JSON.
     */
    private static final String UNREADABLE = "{\"id\":41,\"userId\":7,\"interactionType\":\"3\",\"pushId\":32,"
            + "\"channelId\":5,\"status\":\"0\",\"creationDate\":\"2026-12-17T10:00:00Z\",\"extras\":\"sem json\"}";

    private MyPushMainTabbedActivity activity;

    @Before
    public void logIn() {
        // The tabs manager is a singleton that holds fragments, and clearing it keeps fragments
        // from an earlier test's activity from being reused.
        MainFragmentTabsManager.getInstance().clearAllFragments();
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret1", "token-ana");
        user.setId(7);
        UserDbHelper.createOrUpdate(user);
    }

    private ListView openInteractions(LocalBackend backend, String interactions) throws Exception {
        // Timeline and cards replies are registered as well because the main activity loads its
        // feed on start.
        backend.answer("GET", "/pushes/user/timeline", 200, "[]")
                .answer("GET", "/cards/unreadcards", 200, "{\"cards\":[],\"themes\":[]}")
                .answer("GET", "/users/interactions", 200, interactions)
                .answer("POST", "/users/interactions/read", 200, "true");
        Intent intent = MyPushMainTabbedActivity.getActivityIntent(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MyPushMainTabbedActivity.class, intent).setup().get();
        activity.findViewById(R.id.bottombar_menu_interactions).performClick();
        // Idling runs the tab switch, so the interactions fragment is created and requests its
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBackend.await(() -> backend.last("GET", "/users/interactions") != null);
        // The backend does not tell pages apart: the pages after the first are empty (one more
        // page may still repeat the first).
        backend.answer("GET", "/users/interactions", 200, "[]");
        ListView list = (ListView) activity.findViewById(R.id.fragmentMainInteractionsListView);
        LocalBackend.await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void listsInteractionsAndATapMarksItReadAndOpensThePush() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView list = openInteractions(backend, "[" + COMMENTED + "]");
            View row = list.getAdapter().getView(0, null, list);
            // Interaction 40 arrives with status "0" and shows its unread marker.
            assertEquals(View.VISIBLE, row.findViewById(R.id.fragmentMainInteractionReadImageView).getVisibility());

            row.performClick();

            // Checked right after the click and before any reply, so the marker is cleared on the
            // device at once.
            assertEquals(View.GONE, row.findViewById(R.id.fragmentMainInteractionReadImageView).getVisibility());
            LocalBackend.await(() -> backend.last("POST", "/users/interactions/read") != null);
            // The read request body is a JSON array of interaction ids.
            assertEquals("[40]", backend.last("POST", "/users/interactions/read").body);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PushDetailActivity.class.getName(), started.getComponent().getClassName());
            // The detail opens for the interaction's pushId, 31, not for its own id, 40.
            assertEquals(31L, started.getLongExtra("pushId", 0));
        }
    }

    @Test
    public void anInteractionWhoseExtrasCannotBeReadIsLeftOutAndMarkedRead() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView list = openInteractions(backend, "[" + COMMENTED + "," + UNREADABLE + "]");

            LocalBackend.await(() -> backend.last("POST", "/users/interactions/read") != null);
            // Interaction 41 is marked read without any tap once its extras fail to parse.
            assertEquals("[41]", backend.last("POST", "/users/interactions/read").body);
            // Every row left in the list is interaction 40.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                assertEquals(40L, (long) ((UserInteractionDto) list.getAdapter().getItem(i)).getId());
            }
        }
    }
}
