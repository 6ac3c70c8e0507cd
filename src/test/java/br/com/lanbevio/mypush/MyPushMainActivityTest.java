/*
 * Starts the main screen for a stored user with id 7 against a LocalBackend, then checks its three
 * tabs and its recent feed. The backend answers the recent-feed, recommended-channel and
 * subscription requests. Before the activity is built, ChannelManager is reset by reflection to
 * this test's Application, so the feed it loads comes from this test's answers.
 */
package br.com.lanbevio.mypush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.util.SlidingTabLayout;

/** J37: the old main screen, as the splash opens it for a stored, logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MyPushMainActivityTest {

    @Test
    public void showsItsTabsAndTheRecentFeedFromTheBackend() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // The answer holds one recent item, a channel plus the last push delivered on it. The
            // list row must show the channel name, and the push body as its last notification.
            backend.answer("GET", "/pushes/7/recent", 200, "[{\"channel\":{\"id\":31,\"name\":\"Padaria Central\","
                    + "\"status\":1,\"lastUpdate\":\"2026-12-01T10:00:00Z\"},\"recentFeed\":{\"id\":5,\"channelId\":31,"
                    + "\"push\":{\"id\":99,\"body\":\"Pão quente às 17h\",\"pushType\":1,\"createDate\":\"2026-12-16T17:00:00Z\"},"
                    + "\"deliveredDate\":\"2026-12-16T17:00:01Z\"}}]")
                    .answer("GET", "/channels/recommendedchannel/0", 200, "[]")
                    .answer("GET", "/users/7/subscriptions", 200, "[]");
            UserDbHelper.createOrUpdateCredentials("ana", "segredo", "tok-1");
            UserEntity user = UserDbHelper.getUser();
            user.setId(7);
            UserDbHelper.createOrUpdate(user);
            // The reset must come before the activity is built, so the screen reads the freshly
            // loaded manager rather than lists left by an earlier test.
            startChannelManagerAfresh();

            MyPushMainActivity activity = Robolectric.buildActivity(MyPushMainActivity.class).setup().get();

            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            assertEquals(3, pager.getAdapter().getCount());
            SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.tabs);
            // Tab views are found using their position as the tag. The first label is checked as
            // literal text, the other two against their string resources.
            assertEquals("Recente", ((TextView) tabs.findViewWithTag(0)).getText().toString());
            assertEquals(activity.getString(R.string.tab4_name), ((TextView) tabs.findViewWithTag(1)).getText().toString());
            assertEquals(activity.getString(R.string.tab3_name), ((TextView) tabs.findViewWithTag(2)).getText().toString());
            ListView feed = (ListView) activity.findViewById(R.id.userFeedListView);
            // The feed arrives asynchronously, so the test waits for exactly one row before
            // reading it.
            LocalBackend.await(() -> feed.getAdapter().getCount() == 1);
            ChannelEntity channel = (ChannelEntity) feed.getAdapter().getItem(0);
            assertEquals("Padaria Central", channel.getName());
            assertEquals("Pão quente às 17h", channel.getLastNotificationReceived());
            assertNotNull(backend.last("GET", "/pushes/7/recent"));
        }
    }

    /**
     * ChannelManager is a singleton that keeps the Application it was first made with and its
     * loaded lists; the tests make a new Application each, where a device starts with a new
     * process: bind it to this test's Application and load as on a fresh start.
     */
    private static void startChannelManagerAfresh() throws Exception {
        ChannelManager manager = ChannelManager.getInstance();
        // Fields are looked up by name, so renaming any of them in ChannelManager makes this
        // helper fail at run time, not at compile time.
        for (String name : new String[] {"application", "initialLoaded", "recentChannelsFeed"}) {
            Field field = ChannelManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // application is pointed at this test's Application, initialLoaded is reset to false,
            // and recentChannelsFeed is cleared to null.
            field.set(manager, name.equals("application") ? RuntimeEnvironment.getApplication()
                    : name.equals("initialLoaded") ? (Object) false : null);
        }
        Method initializeData = ChannelManager.class.getDeclaredMethod("initializeData");
        initializeData.setAccessible(true);
        // initializeData then loads again as a fresh start would, now against this test's backend.
        initializeData.invoke(manager);
    }
}
