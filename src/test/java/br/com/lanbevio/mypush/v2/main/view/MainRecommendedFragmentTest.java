/*
 * Drives the main tabbed screen against a local HTTP backend to check the recommended tab. Its
 * channel list loads from the backend, a row's subscribe control posts a subscription, and tapping
 * a row opens the channel screen with the channel's id. Switching the pager to the places page
 * then triggers three more recommendation requests. Setup clears the statically held tab fragments
 * and stores a signed-in user with id 7, which the subscribe path is built from. Answers for the
 * timeline and unread cards are registered up front so the requests the screen makes at startup
 * also get replies.
 */
package br.com.lanbevio.mypush.v2.main.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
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
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;

@RunWith(RobolectricTestRunner.class)
public class MainRecommendedFragmentTest {

    @Before
    public void logIn() {
        // The fragments live in a singleton, so without this a fragment made by an earlier test
        // would still be held when this one starts.
        MainFragmentTabsManager.getInstance().clearAllFragments();
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret1", "token-ana");
        // Id 7 is what the subscribe request's path is built from, as the answered path
        // /users/7/subscriptions/5/subscribe shows.
        user.setId(7);
        UserDbHelper.createOrUpdate(user);
    }

    @Test
    public void recommendsChannelsToOpenAndSubscribeAndTheOtherTabsLoadTheirOwn() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // The recommended entry has id 1 but channelid 5, so the later checks show that both
            // subscribing and opening the channel use channelid.
            backend.answer("GET", "/pushes/user/timeline", 200, "[]")
                    .answer("GET", "/cards/unreadcards", 200, "{\"cards\":[],\"themes\":[]}")
                    .answer("GET", "/channels/recommended", 200, "[{\"id\":1,\"channelid\":5,\"channelname\":\"Notícias\","
                            + "\"channeldescription\":\"O dia na cidade\",\"categoryname\":\"Jornal\",\"sign\":false}]")
                    .answer("POST", "/users/7/subscriptions/5/subscribe", 200, "{}");
            Intent intent = MyPushMainTabbedActivity.getActivityIntent(RuntimeEnvironment.getApplication());
            MyPushMainTabbedActivity activity = Robolectric.buildActivity(MyPushMainTabbedActivity.class, intent).setup().get();

            activity.findViewById(R.id.bottombar_menu_recommended).performClick();
            // Idling runs the queued main-thread work, such as the tab switch, before the
            // recommended request is awaited.
            shadowOf(Looper.getMainLooper()).idle();
            LocalBackend.await(() -> backend.last("GET", "/channels/recommended") != null);
            // The backend does not tell pages apart: the pages after the first are empty.
            backend.answer("GET", "/channels/recommended", 200, "[]");
            ListView channels = (ListView) activity.findViewById(R.id.listRecommendedChannelsListView);
            // The adapter is filled only after the response is handled, so its count is awaited
            // instead of read at once.
            LocalBackend.await(() -> channels.getAdapter().getCount() > 0);

            // A null convertView makes the adapter build a fresh row for position 0, the only
            // channel in the answer.
            View row = channels.getAdapter().getView(0, null, channels);
            assertEquals("Notícias", ((TextView) row.findViewById(R.id.channelName)).getText().toString());
            row.findViewById(R.id.channelsTextViewSigned).performClick();
            LocalBackend.await(() -> backend.last("POST", "/users/7/subscriptions/5/subscribe") != null);

            // After the item click, the next started intent carries 5 under "id", which is
            // channelid and not the entry's id of 1.
            channels.performItemClick(row, 0, 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChannelActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(5L, started.getLongExtra("id", 0));

            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
            // Showing the places page is what makes that page ask for places, work and services
            // recommendations; all three are awaited together.
            pager.setCurrentItem(MainRecommendedFragment.PLACES_FRAGMENT_INDEX);
            LocalBackend.await(() -> backend.last("GET", "/places/recommended") != null
                    && backend.last("GET", "/users/work/recommended") != null
                    && backend.last("GET", "/channels/services/recommended") != null);
        }
    }
}
