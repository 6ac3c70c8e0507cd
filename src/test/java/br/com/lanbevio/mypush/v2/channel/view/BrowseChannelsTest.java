/*
 * Checks the channel lists of AllChannelsActivity and SubscribedChannelsActivity against a
 * LocalBackend, for a logged-in user with id 7. RADIO and SILENCED are channel rows in the
 * backend's JSON. awaitList lets the screen's first request get the rows, answers later pages with
 * an empty list, and waits for rows to show. Rows are drawn directly through the list adapter's
 * getView to check the name, the subscribe label and the status area.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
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

/** Browsing all channels and the subscribed ones (AllChannelsActivity, SubscribedChannelsActivity). */
@RunWith(RobolectricTestRunner.class)
public class BrowseChannelsTest {

    /**
     * Channel 9 is not subscribed and has no silenced or blocked field, so its row shows no status
     * area.
     */
    private static final String RADIO = "{\"id\":9,\"name\":\"Rádio\",\"description\":\"Música\",\"categoryName\":\"Som\","
            + "\"subscribed\":false,\"subscriptions\":3,\"publications\":4}";
    /**
     * Channel 10 is subscribed and silenced, so its row shows the status area.
     */
    private static final String SILENCED = "{\"id\":10,\"name\":\"Trânsito\",\"description\":\"Ruas\","
            + "\"subscribed\":true,\"silenced\":true,\"subscriptions\":5,\"publications\":6}";

    @Before
    public void logIn() {
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret1", "token-ana");
        // The id 7 is the one in the subscribe path the backend answers.
        user.setId(7);
        UserDbHelper.createOrUpdate(user);
    }

    private static ListView awaitList(LocalBackend backend, String path, ListView list) throws Exception {
        // Waits until the screen's first request has come in before changing the answer, so that
        // request still gets the channel rows.
        LocalBackend.await(() -> backend.last("GET", path) != null);
        // The backend does not tell pages apart: the pages after the first are empty.
        backend.answer("GET", path, 200, "[]");
        LocalBackend.await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void listsAllChannelsSubscribesAndSearches() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/channels/all", 200, "[" + RADIO + "]")
                    .answer("POST", "/users/7/subscriptions/9/subscribe", 200, "{}");
            AllChannelsActivity activity = Robolectric.buildActivity(AllChannelsActivity.class,
                    AllChannelsActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
            ListView list = awaitList(backend, "/channels/all", (ListView) activity.findViewById(R.id.listAllChannelsListView));

            // A null convertView makes the adapter build a fresh row for the first channel.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Rádio", ((TextView) row.findViewById(R.id.channelName)).getText().toString());
            TextView sign = (TextView) row.findViewById(R.id.channelsTextViewSigned);
            assertEquals(activity.getString(R.string.v2_all_channels_item_sign), sign.getText().toString());
            // Clicking the label subscribes to channel 9; once the POST has come in, the label
            // must read as subscribed.
            sign.performClick();
            LocalBackend.await(() -> backend.last("POST", "/users/7/subscriptions/9/subscribe") != null);
            assertEquals(activity.getString(R.string.v2_all_channels_item_signed), sign.getText().toString());

            SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.activityProfileToolbar))
                    .getMenu().findItem(R.id.search).getActionView();
            // The query is only typed, not submitted, yet the screen must ask again with
            // filter=rad in its query.
            search.setQuery("rad", false);
            LocalBackend.await(() -> "rad".equals(filterOf(backend.last("GET", "/channels/all"))));
        }
    }

    @Test
    public void listsSubscribedChannelsAndOpensOne() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // The silenced channel comes first and the radio channel second.
            backend.answer("GET", "/channels/subscribed", 200, "[" + SILENCED + "," + RADIO + "]");
            SubscribedChannelsActivity activity = Robolectric.buildActivity(SubscribedChannelsActivity.class,
                    SubscribedChannelsActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
            ListView list = awaitList(backend, "/channels/subscribed", (ListView) activity.findViewById(R.id.listAllChannelsListView));

            View row = list.getAdapter().getView(0, null, list);
            // The first row is the silenced channel, so its status area is shown.
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_channel_status).getVisibility());
            // The same row view reused for a channel that is neither private, blocked nor silenced.
            row = list.getAdapter().getView(1, row, list);
            assertEquals("Rádio", ((TextView) row.findViewById(R.id.channelName)).getText().toString());
            // Reusing the row must hide the status area again rather than keep what the silenced
            // row showed.
            assertEquals(View.GONE, row.findViewById(R.id.ll_channel_status).getVisibility());

            // Clicking position 1 must open ChannelActivity with the channel's id 9 as extra, not
            // the row's position.
            list.performItemClick(row, 1, 1);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChannelActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(9L, started.getLongExtra("id", 0));
        }
    }

    private static String filterOf(LocalBackend.Request request) {
        // The greedy pattern keeps the text after the last filter= up to the next & or the end;
        // for example page=1&filter=rad&x=2 gives rad. A query with no filter= is returned whole.
        return request.query.replaceAll(".*filter=([^&]*).*", "$1");
    }
}
