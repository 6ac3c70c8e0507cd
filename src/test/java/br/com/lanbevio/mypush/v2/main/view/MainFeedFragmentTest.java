/*
 * Tests the feed tab of the main screen against a LocalBackend that serves canned timeline and
 * card replies. openFeed starts the main activity, waits for the first timeline request, swaps the
 * timeline reply to an empty page, and waits until either the list or the empty view shows. The
 * list keeps a header holding the cards area at position 0, so the first push row sits at position
 * 1. The tests cover opening a push, like and unlike with the server's count, a failed like,
 * hiding, closing cards, audio playback across rebinding, sharing and the empty timeline.
 */
package br.com.lanbevio.mypush.v2.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.net.Socket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.feed.view.PushDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class MainFeedFragmentTest {

    /**
     * One feed entry for push 31 with no likes or comments.
     */
    private static final String ONE_PUSH = "[{\"id\":31,\"channelId\":5,\"pushId\":31,\"feedType\":1,"
            + "\"deliveredDate\":\"2026-12-17T10:00:00Z\",\"push\":{\"id\":31,\"channelId\":5,"
            + "\"channelName\":\"Notícias\",\"header\":\"Chuva\",\"body\":\"Chove amanhã na cidade\","
            + "\"pushType\":0,\"likes\":0,\"comments\":0,\"liked\":false,\"notNotification\":true,"
            + "\"createDate\":\"2026-12-17T10:00:00Z\"}}]";
    /**
     * The same entry made into an audio push, whose media URL is built from id 31.
     */
    private static final String ONE_AUDIO = ONE_PUSH.replace("\"pushType\":0", "\"pushType\":4,\"hash\":\"h31\"");

    private MyPushMainTabbedActivity activity;
    /**
     * The cards reply for each test; closingTheCardsMarksThemRead replaces it before openFeed
     * reads it.
     */
    private String cards = "{\"cards\":[],\"themes\":[]}";

    @Before
    public void logIn() {
        // Clearing the singleton tabs manager keeps fragments from an earlier test's activity out
        // of this one.
        MainFragmentTabsManager.getInstance().clearAllFragments();
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret1", "token-ana");
        user.setId(7);
        UserDbHelper.createOrUpdate(user);
    }

    private ListView openFeed(LocalBackend backend, String timeline) throws Exception {
        backend.answer("GET", "/cards/unreadcards", 200, cards)
                .answer("GET", "/pushes/user/timeline", 200, timeline);
        Intent intent = MyPushMainTabbedActivity.getActivityIntent(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MyPushMainTabbedActivity.class, intent).setup().get();
        LocalBackend.await(() -> backend.last("GET", "/pushes/user/timeline") != null);
        // The backend does not tell pages apart: the pages after the first are empty (a few more
        // may repeat the first before this takes effect).
        backend.answer("GET", "/pushes/user/timeline", 200, "[]");
        ListView list = (ListView) activity.findViewById(R.id.activityFeedListView);
        // The first page has been handled, empty or not, once either view is visible.
        LocalBackend.await(() -> list.getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.no_feed).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void showsTheTimelineAndATapOpensThePushDetail() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView list = openFeed(backend, ONE_PUSH);

            // Only the cards header sits above the pushes.
            assertEquals(1, list.getHeaderViewsCount());
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Chove amanhã na cidade", ((TextView) row.findViewById(R.id.expandable_text)).getText().toString());
            // The channel name "Notícias" is shown in upper case.
            assertEquals("NOTÍCIAS", ((TextView) row.findViewById(R.id.activityFeedItemChannelNameTextView)).getText().toString());

            // Clicks the row at list position 1, the first push.
            list.performItemClick(row, 1, 1);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PushDetailActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(31L, started.getLongExtra("pushId", 0));
        }
    }

    @Test
    public void likeSendsLikeAndASecondTapSendsUnlike() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView list = openFeed(backend, ONE_PUSH);
            // The like reply carries 2 likes, while one tap from 0 would count 1 on the device.
            backend.answer("POST", "/pushes/31/like", 200, "{\"pushId\":31,\"likes\":2,\"liked\":true}")
                    .answer("POST", "/pushes/31/unlike", 200, "{\"pushId\":31,\"likes\":0,\"liked\":false}");
            View row = list.getAdapter().getView(1, null, list);
            TextView likeCounter = (TextView) row.findViewById(R.id.fragmentMainFeedSocialActionsLikeCounterTextView);

            row.findViewById(R.id.activityFeedItemLikeLinearLayout).performClick();
            LocalBackend.await(() -> backend.last("POST", "/pushes/31/like") != null);
            // The server's count replaces the one counted on the device.
            LocalBackend.await(() -> likeCounter.getText().toString().equals(
                    "2 " + activity.getString(R.string.v2_fragment_main_feed_social_like_plural_action_sample)));

            row.findViewById(R.id.activityFeedItemLikeLinearLayout).performClick();
            LocalBackend.await(() -> backend.last("POST", "/pushes/31/unlike") != null);
            // The unlike request carries the token stored at login in its Access_token header.
            assertEquals("token-ana", backend.last("POST", "/pushes/31/unlike").headers.get("Access_token").get(0));
        }
    }

    @Test
    public void aFailedLikeIsUndone() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView list = openFeed(backend, ONE_PUSH);
            // The like request fails with status 500.
            backend.answer("POST", "/pushes/31/like", 500, "{}");
            View row = list.getAdapter().getView(1, null, list);
            TextView likeCounter = (TextView) row.findViewById(R.id.fragmentMainFeedSocialActionsLikeCounterTextView);
            TextView likeText = (TextView) row.findViewById(R.id.activityFeedItemLikeTextView);
            String noLikes = activity.getString(R.string.v2_fragment_main_feed_social_action_default_sample);
            // Before the tap the counter shows the no-likes text.
            assertEquals(noLikes, likeCounter.getText().toString());

            row.findViewById(R.id.activityFeedItemLikeLinearLayout).performClick();
            LocalBackend.await(() -> backend.last("POST", "/pushes/31/like") != null);
            // The test waits for the like label to return to #989898, then checks that the counter
            // has reverted too.
            LocalBackend.await(() -> likeText.getCurrentTextColor() == Color.parseColor("#989898"));
            assertEquals(noLikes, likeCounter.getText().toString());
        }
    }

    @Test
    public void hidingAPushRemovesItFromTheFeed() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView list = openFeed(backend, ONE_PUSH);
            backend.answer("POST", "/pushes/user/hideUserFeed", 200, "\"ok\"");
            View row = list.getAdapter().getView(1, null, list);

            row.findViewById(R.id.buttonMore).performClick();
            PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
            // Calls the popup's listener directly with the delete item, as a menu tap would.
            shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.ic_action_delete_push));

            LocalBackend.await(() -> backend.last("POST", "/pushes/user/hideUserFeed") != null);
            // The hide request body is a JSON array of push ids.
            assertEquals("[31]", backend.last("POST", "/pushes/user/hideUserFeed").body);
            LocalBackend.await(() -> list.getAdapter().getCount() == 1); // the header alone
        }
    }

    @Test
    public void closingTheCardsMarksThemRead() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // The user has already been shown how cards work.
            SharedPreferencesHelper.saveBooleanInSharedPreferences(RuntimeEnvironment.getApplication(), "COACH_MARKS_02", true);
            // One card with id 55, whose extra is a nested JSON string.
            cards = "{\"cards\":[{\"id\":55,\"cardType\":1,\"pushId\":31,"
                    + "\"channelId\":5,\"extra\":\"{\\\"title\\\":\\\"Destaque\\\",\\\"body\\\":\\\"Veja\\\","
                    + "\\\"channelName\\\":\\\"Notícias\\\",\\\"pushType\\\":0}\"}],\"themes\":[]}";
            backend.answer("GET", "/cards/markread", 200, "true");
            ListView list = openFeed(backend, ONE_PUSH);
            View header = list.getAdapter().getView(0, null, list);
            // The cards area shows only once the cards reply has been applied.
            LocalBackend.await(() -> header.findViewById(R.id.fragmentMainFeedListHeaderCardsLinearLayout).getVisibility() == View.VISIBLE);
            AdapterView<?> swipe = (AdapterView<?>) header.findViewById(R.id.fragmentMainFeedListHeaderSwipeFlingAdapterView);
            View card = swipe.getAdapter().getView(0, null, swipe);

            card.findViewById(R.id.closeCards).performClick();

            LocalBackend.await(() -> backend.last("GET", "/cards/markread") != null);
            // The card and user ids travel in the query string of a GET.
            assertEquals("cardId=55&userId=7", backend.last("GET", "/cards/markread").query);
        }
    }

    @Test
    public void aPausedTrackShowsPlayWhenItsRowIsBoundAgain() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView list = openFeed(backend, ONE_AUDIO);
            // MediaInfo(60000, 0) gives push 31's URL a 60-second track with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MyPushServicesHelper.getPushMediaLinkUrl(31)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            View row = list.getAdapter().getView(1, null, list);
            row.findViewById(R.id.buttonPlayAudio).performClick();
            // Pause shows once playback has started.
            LocalBackend.await(() -> row.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
            row.findViewById(R.id.pause).performClick();

            // Binding position 1 again has to reflect the paused state, not the playing one.
            View again = list.getAdapter().getView(1, null, list);
            assertEquals(View.VISIBLE, again.findViewById(R.id.buttonPlayAudio).getVisibility());
            assertEquals(View.GONE, again.findViewById(R.id.pause).getVisibility());
        }
    }

    @Test
    public void aPlayingTrackKeepsCountingWhileAnotherAudioRowIsBound() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // Strips the brackets from ONE_AUDIO and turns every "31" into "32", giving a second
            // audio entry.
            String other = ONE_AUDIO.substring(1, ONE_AUDIO.length() - 1).replace("31", "32");
            // The timeline holds pushes 31 and 32, at list positions 1 and 2.
            ListView list = openFeed(backend, ONE_AUDIO.replace("}}]", "}}," + other + "]"));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MyPushServicesHelper.getPushMediaLinkUrl(31)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            View row = list.getAdapter().getView(1, null, list);
            row.findViewById(R.id.buttonPlayAudio).performClick();
            LocalBackend.await(() -> row.findViewById(R.id.pause).getVisibility() == View.VISIBLE);

            SeekBar seekBar = (SeekBar) row.findViewById(R.id.media_seekbar);
            // No page comes in meanwhile to bind the playing row again.
            try (Socket latency = LocalBackend.hold()) {
                shadowOf(Looper.getMainLooper()).idle();
                // Progress is read after pending main-thread work has run.
                int second = seekBar.getProgress();

                // Binds the other audio row, and the playing row's progress has to keep advancing
                // afterwards.
                list.getAdapter().getView(2, null, list);
                // Three seconds of main-looper time pass for the player's progress updates.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

                assertTrue(seekBar.getProgress() > second);
                latency.getOutputStream().write('x');
            }
        }
    }

    @Test
    public void anAudioPushIsSharedWithSocialNetworks() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView list = openFeed(backend, ONE_AUDIO);
            View row = list.getAdapter().getView(1, null, list);

            row.findViewById(R.id.activityFeedItemShareLinearLayout).performClick();
            // The share path runs from the share button through the popup to its social networks
            // entry.
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.shareWithSocialNetworks, 0);

            Intent chooser = shadowOf(activity).getNextStartedActivity();
            // A chooser wraps the share intent, and that intent's text contains the push body.
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Chove amanhã na cidade"));
        }
    }

    @Test
    public void anEmptyTimelineShowsTheEmptyView() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView list = openFeed(backend, "[]");

            // An empty first page shows no_feed and hides the list.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.no_feed).getVisibility());
            assertEquals(View.GONE, list.getVisibility());
        }
    }
}
