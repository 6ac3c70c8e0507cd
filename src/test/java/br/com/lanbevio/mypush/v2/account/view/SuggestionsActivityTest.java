/*
 * Drives SuggestionsActivity under Robolectric against a LocalBackend that answers the suggestions
 * GET and the subscribe POST. The tests cover the orders in which the activity's own request, the
 * pager making its pages, the page's own request and rotations can meet. Each test logs in a fresh
 * user, builds the activity through an ActivityController, and waits with LocalBackend.await for
 * the list, error view or dialog to reach the expected state. The shared check moves the pager,
 * taps start, then reads back the subscribed ids and the next started activity.
 */
package br.com.lanbevio.mypush.v2.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;

/** J3, after registering: the suggested channels, all chosen, are subscribed on start. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsActivityTest {

    @Before
    public void registeredAndLoggedIn() {
        // Clears the user table first, so the user created next is the only one, whatever earlier
        // tests stored.
        UserDbHelper.deleteAllRows();
        UserEntity user = UserDbHelper.createOrUpdateCredentials("bia_2", "segredo12", "tok-9");
        // The id is set after the credentials are created and the user is then saved again, so the
        // stored user also carries id 9.
        user.setId(9L);
        UserDbHelper.createOrUpdate(user);
    }

    @Test
    public void subscribesToTheSuggestedChannelsAndOpensTheMainScreen() throws Exception {
        // suggesting() answers the suggestions GET with channels 11 and 12 and the subscribe POST
        // with true.
        try (LocalBackend backend = suggesting()) {
            // As on a device, the screen is laid out (the pager makes its pages) before the answer
            // to the request sent from onCreate comes in.
            SuggestionsActivity activity;
            // setup() runs create, start, resume and visible inside the hold, so the pager has
            // made its pages before the answer to the onCreate request is handled; the byte
            // written and read on the socket comes only after that.
            try (Socket latency = LocalBackend.hold()) {
                activity = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
                latency.getOutputStream().write('x');
                latency.getInputStream().read();
            }
            // The suggestions must reach the page that already exists and be subscribed from
            // there.
            startsWithTheSuggestedChannels(backend, activity);
        }
    }

    @Test
    public void listsTheSuggestionsWhenTheAnswerComesBeforeThePage() throws Exception {
        try (LocalBackend backend = suggesting()) {
            // The answer is handled before the screen is laid out, so before the pager makes its pages.
            ActivityController<SuggestionsActivity> controller = Robolectric.buildActivity(SuggestionsActivity.class).create();
            // Only create() has run, so once the static isLoadingSuggestions flag clears, the
            // answer was handled before any page existed; the flag is read without needing a
            // fragment instance.
            LocalBackend.await(() -> !ChannelSuggestionsFragment.isLoadingSuggestions);
            // start, resume and visible lay the screen out only now, so the new page must pick up
            // suggestions that came in earlier.
            startsWithTheSuggestedChannels(backend, controller.start().resume().visible().get());
        }
    }

    @Test
    public void thePageListsTheSuggestionsItLoadsItself() throws Exception {
        // The first answer is an empty list, so the activity's own request finds no suggestions.
        try (LocalBackend backend = new LocalBackend().answer("GET", "/channels/recommended/initial", 200, "[]")) {
            // The screen's request finds none before the page is made, so the page asks again.
            ActivityController<SuggestionsActivity> controller = Robolectric.buildActivity(SuggestionsActivity.class).create();
            LocalBackend.await(() -> !ChannelSuggestionsFragment.isLoadingSuggestions);
            // Replaces the empty answer with the two channels before the page is made, so only the
            // page's own request can fill the list.
            answerSuggestions(backend);
            ListView list = (ListView) controller.start().resume().visible().get()
                    .findViewById(R.id.fragmentChannelSuggestionsListView);
            // A count of exactly 2 can come only from the second answer, since the first was
            // empty.
            LocalBackend.await(() -> list.getCount() == 2);
        }
    }

    @Test
    public void aFailedLoadOfTheSuggestionsIsShownAsAnErrorOnThePage() throws Exception {
        // A 500 answer to the suggestions GET makes the load fail.
        try (LocalBackend backend = new LocalBackend().answer("GET", "/channels/recommended/initial", 500, "{}")) {
            SuggestionsActivity activity;
            try (Socket latency = LocalBackend.hold()) {
                activity = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
                latency.getOutputStream().write('x');
                latency.getInputStream().read();
            }
            // The page must show its error layout and hide the progress bar, not leave it showing
            // beside the error.
            View error = activity.findViewById(R.id.fragmentChannelSuggestionsLoadingErrorRelativeLayout);
            LocalBackend.await(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.genericProgressBar).getVisibility());
        }
    }

    @Test
    public void aLoadFailingAfterTheScreenIsRecreatedIsShownAsAnError() throws Exception {
        try (LocalBackend backend = new LocalBackend().answer("GET", "/channels/recommended/initial", 500, "{}")) {
            ActivityController<SuggestionsActivity> controller;
            try (Socket latency = LocalBackend.hold()) {
                // The first activity sends the request and is replaced by recreate() while the 500
                // is still held, so the failure arrives only after the new screen exists.
                controller = Robolectric.buildActivity(SuggestionsActivity.class).setup();
                // The device is rotated while the first load is on its way.
                controller.recreate();
                latency.getOutputStream().write('x');
                latency.getInputStream().read();
            }
            // controller.get() now returns the recreated activity, so the error must appear on the
            // new screen, not only on the one that sent the request.
            View error = controller.get().findViewById(R.id.fragmentChannelSuggestionsLoadingErrorRelativeLayout);
            LocalBackend.await(() -> error.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aPageRecreatedWhileItLoadsListsTheSuggestionsOnce() throws Exception {
        try (LocalBackend backend = new LocalBackend().answer("GET", "/channels/recommended/initial", 200, "[]")) {
            ActivityController<SuggestionsActivity> controller = Robolectric.buildActivity(SuggestionsActivity.class).create();
            // As before, the empty first answer is handled with only create() run.
            LocalBackend.await(() -> !ChannelSuggestionsFragment.isLoadingSuggestions);
            // The two-channel answer is for the page's own request.
            answerSuggestions(backend);
            try (Socket latency = LocalBackend.hold()) {
                // The page asks for the suggestions itself, and the device is rotated before they come.
                controller.start().resume().visible();
                controller.recreate();
                latency.getOutputStream().write('x');
                latency.getInputStream().read();
            }
            ListView list = (ListView) controller.get().findViewById(R.id.fragmentChannelSuggestionsListView);
            // Waits for the first rows, then requires exactly 2, so the suggestions were not
            // listed twice.
            LocalBackend.await(() -> list.getCount() > 0);
            assertEquals(2, list.getCount());
        }
    }

    @Test
    public void anUpdatedSuggestionListIsTheOneShown() throws Exception {
        try (LocalBackend backend = suggesting()) {
            // Built without a hold, so the answer is handled whenever it comes; waiting for 2 rows
            // covers any order.
            SuggestionsActivity activity = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.fragmentChannelSuggestionsListView);
            LocalBackend.await(() -> list.getCount() == 2);
            // One item, channel 13, replaces the two suggested channels.
            ArrayList<ChannelSuggestionItem> other = new ArrayList<>();
            other.add(new ChannelSuggestionItem(13L, "Cultura", null, null, true));

            // Every ChannelSuggestionsFragment held by the support fragment manager gets the new
            // list, so the shown page is reached whichever instance it is.
            for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
                if (page instanceof ChannelSuggestionsFragment) {
                    ((ChannelSuggestionsFragment) page).updateSuggestionsList(other);
                }
            }
            // The list view found before the update must now show 1 row instead of 2.
            assertEquals(1, list.getCount());
        }
    }

    @Test
    public void aSubscriptionAnsweredAfterTheScreenIsRecreatedKeepsTheNewScreen() throws Exception {
        try (LocalBackend backend = suggesting()) {
            ActivityController<SuggestionsActivity> controller = Robolectric.buildActivity(SuggestionsActivity.class).setup();
            ListView list = (ListView) controller.get().findViewById(R.id.fragmentChannelSuggestionsListView);
            LocalBackend.await(() -> list.getCount() == 2);
            Dialog subscribing;
            // Tapping start sends the subscribe POST and shows a dialog, kept as the latest
            // dialog, and the screen is recreated before that answer is handled.
            try (Socket latency = LocalBackend.hold()) {
                controller.get().findViewById(R.id.fragmentChannelSuggestionsStartButton).performClick();
                subscribing = ShadowDialog.getLatestDialog();
                // The device is rotated before the subscription's answer comes in.
                controller.recreate();
                latency.getOutputStream().write('x');
                latency.getInputStream().read();
            }
            // Once the dialog of the old screen is gone, the answer has been handled; the
            // recreated screen must not be finishing because of it.
            LocalBackend.await(() -> !subscribing.isShowing());
            assertFalse(controller.get().isFinishing());
        }
    }

    /**
     * A fresh backend with both answers registered.
     */
    private static LocalBackend suggesting() throws Exception {
        return answerSuggestions(new LocalBackend());
    }

    /**
     * Returns the same backend so calls chain; the GET lists channels 11 and 12 in that order, and
     * the POST answers true.
     */
    private static LocalBackend answerSuggestions(LocalBackend backend) {
        return backend.answer("GET", "/channels/recommended/initial", 200,
                "[{\"channelid\":11,\"channelname\":\"Notícias\"},{\"channelid\":12,\"channelname\":\"Esportes\"}]")
                .answer("POST", "/users/subscriptions/subscribe", 200, "true");
    }

    private static void startsWithTheSuggestedChannels(LocalBackend backend, SuggestionsActivity activity) throws Exception {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        ListView list = (ListView) activity.findViewById(R.id.fragmentChannelSuggestionsListView);
        // Waits on the adapter's count, which is 2 once channels 11 and 12 are listed.
        LocalBackend.await(() -> list.getAdapter().getCount() == 2);

        activity.findViewById(R.id.fragmentChannelSuggestionsStartButton).performClick();
        // Tapping start subscribes; the activity finishing shows that the subscription's answer
        // was handled.
        LocalBackend.await(() -> activity.isFinishing());

        // The body of the last subscribe request must list both suggested ids in order, 11 then
        // 12, since none was unchosen.
        JSONArray chosen = new JSONObject(backend.last("POST", "/users/subscriptions/subscribe").body).getJSONArray("subscriptions");
        assertEquals(11L, chosen.getLong(0));
        assertEquals(12L, chosen.getLong(1));
        // The next activity started must be the main tabbed screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPushMainTabbedActivity.class.getName(), started.getComponent().getClassName());
    }
}
