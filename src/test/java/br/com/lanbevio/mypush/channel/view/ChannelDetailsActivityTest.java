/*
 * Robolectric tests cover the channel details screen and the two details dialogs opened over the
 * near-me map, with a LocalBackend giving canned answers. The channel and the logged-in user are
 * written to the local database first. The screen reads the name and description from there, and
 * only the counts and the subscription from the backend. The dialog test turns the screen and
 * checks that each dialog's fragment is rebuilt with the same pages and texts. dialog finds a
 * fragment by its class, so the check reaches the new instance after recreate, and text reads a
 * TextView's text by id.
 */
package br.com.lanbevio.mypush.channel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.nearme.model.DetailsFixedPush;
import br.com.lanbevio.mypush.nearme.view.NearmeMapActivity;
import br.com.lanbevio.mypush.places.model.PlaceDetailResult;
import br.com.lanbevio.mypush.places.view.PlaceDetailsDialog;
import br.com.lanbevio.mypush.splash.Pager;
import br.com.lanbevio.mypush.testing.LocalBackend;

/** J38: the old channel details screen, and the details dialogs of the old near-me map. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDetailsActivityTest {

    @Test
    public void showsTheChannelsDetailsAndSubscribes() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/channels/31/detail", 200, "{\"likes\":4,\"subscribers\":12,\"liked\":false}")
                    .answer("POST", "/users/7/subscriptions/31/subscribe", 200, "true");
            // The credentials give the token, and the id 7 set next is the one the subscribe path
            // is built from.
            UserDbHelper.createOrUpdateCredentials("ana", "segredo", "tok-1");
            UserEntity user = UserDbHelper.getUser();
            user.setId(7);
            UserDbHelper.createOrUpdate(user);
            ChannelEntity channel = new ChannelEntity();
            channel.setId(31);
            channel.setName("Padaria Central");
            channel.setDescription("Pães artesanais");
            channel.setStatus(1);
            // The title and description shown are expected to come straight from this stored row.
            ChannelDbHelper.createOrUpdate(channel);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailsActivity.class)
                    .putExtra(ChannelDetailsActivity.EXTRA_CHANNEL_ID, 31L);

            ChannelDetailsActivity activity = Robolectric.buildActivity(ChannelDetailsActivity.class, intent).setup().get();

            assertEquals("Padaria Central", text(activity, R.id.channel_title));
            assertEquals("Pães artesanais", text(activity, R.id.descriptionText));
            // The subscriber count arrives from the backend after the screen shows, so the test
            // waits for 12 to be rendered before tapping subscribe.
            LocalBackend.await(() -> text(activity, R.id.channel_detail_subscribers).equals("12 pessoas"));
            activity.findViewById(R.id.subscribe_btn_layout).performClick();
            // The stored channel gets its subscribed flag once the POST is answered, so the test
            // waits on that flag.
            LocalBackend.await(() -> ChannelDbHelper.getChannelById(31).isSubscribe());
            assertNotNull(backend.last("POST", "/users/7/subscriptions/31/subscribe"));
            // The screen adds one to the count it showed, so 12 becomes 13 without a new detail
            // fetch.
            assertEquals("13 pessoas", text(activity, R.id.channel_detail_subscribers));
            assertEquals(activity.getString(R.string.subscribed_channel_detail), text(activity, R.id.subscribe_btn_desc));
            assertEquals(activity.getString(R.string.subscribe_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theNearMeDetailsDialogsKeepTheirPagesWhenTheScreenTurns() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            UserDbHelper.createOrUpdateCredentials("ana", "segredo", "tok-1");
            // Only credentials are stored; the dialogs get their data from the parsed JSON, not
            // from the backend.
            ActivityController<NearmeMapActivity> controller = Robolectric.buildActivity(NearmeMapActivity.class).setup();
            FixedPushChannelDetailsDialog.showDialog(controller.get(), new Gson().fromJson("{\"channel\":{\"id\":31,\"name\":\"Padaria Central\","
                    + "\"description\":\"Pães artesanais\"},\"push\":{\"id\":5,\"latitude\":-23.5,\"longitude\":-46.6,\"header\":\"Pão quente\"},"
                    + "\"received\":3,\"distance\":120,\"sacs\":[{\"id\":8,\"channelId\":31,\"name\":\"Encomendas\"}]}", DetailsFixedPush.class));
            PlaceDetailsDialog.showDialog(controller.get(), new Gson().fromJson("{\"place\":{\"id\":42,\"name\":\"Padaria\",\"description\":\"Forno a lenha\","
                    + "\"category\":{\"id\":2,\"name\":\"Padarias\"},\"latitude\":\"-23.5\",\"longitude\":\"-46.6\",\"country\":\"Brasil\",\"cep\":\"\"}}",
                    PlaceDetailResult.class));
            // Idling the main looper lets the fragment transactions that show both dialogs run, so
            // their views exist before the push dialog is moved to page 3.
            shadowOf(Looper.getMainLooper()).idle();
            ((ViewPager) dialog(controller, FixedPushChannelDetailsDialog.class).findViewById(R.id.pager)).setCurrentItem(3);

            // recreate destroys and rebuilds the activity, and the fragment manager restores both
            // dialogs; the idle that follows lets the restored fragments build their views.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();

            // The dialog is looked up again, because the old view belonged to the destroyed
            // instance.
            View push = dialog(controller, FixedPushChannelDetailsDialog.class);
            // The shortname hint holds the name of the first sac entry, and received 3 is shown as
            // 3 pessoas.
            assertEquals("Encomendas", ((TextView) push.findViewById(R.id.shortnameHint)).getText().toString());
            assertEquals("3 pessoas", ((TextView) push.findViewById(R.id.receivedText)).getText().toString());
            ((ViewPager) push.findViewById(R.id.pager)).setCurrentItem(0);
            // After paging back to the first page, the description is still filled in, and the
            // distance of 120 is shown as 120m.
            assertEquals("Pães artesanais", ((TextView) push.findViewById(R.id.descriptionText)).getText().toString());
            assertEquals("120m", ((TextView) push.findViewById(R.id.distance_btn_desc)).getText().toString());
            // The place dialog, shown in the same activity, must keep its title and description
            // across the turn too.
            View place = dialog(controller, PlaceDetailsDialog.class);
            assertEquals("Padaria", ((TextView) place.findViewById(R.id.title)).getText().toString());
            assertEquals("Forno a lenha", ((TextView) place.findViewById(R.id.descriptionText)).getText().toString());
        }
    }

    /**
     * Returns the view of the first support fragment that is an instance of type, or null when
     * none is attached; a matching fragment whose view is not built yet also gives null.
     */
    private static View dialog(ActivityController<NearmeMapActivity> controller, Class<?> type) {
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    public void theDetailsPhotosFollowTheBannerInTheCarousel() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/channels/32/detail", 200, "{\"photoKeys\":[\"p1\",\"p2\"],\"likes\":0,\"subscribers\":3}");
            UserDbHelper.createOrUpdateCredentials("ana", "segredo", "tok-1");
            ChannelEntity channel = new ChannelEntity();
            channel.setId(32);
            channel.setName("Feira");
            ChannelDbHelper.createOrUpdate(channel);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailsActivity.class)
                    .putExtra(ChannelDetailsActivity.EXTRA_CHANNEL_ID, 32L);

            ChannelDetailsActivity activity = Robolectric.buildActivity(ChannelDetailsActivity.class, intent).setup().get();

            LocalBackend.await(() -> text(activity, R.id.channel_detail_subscribers).equals("3 pessoas"));
            Pager pages = (Pager) activity.getSupportFragmentManager().findFragmentById(R.id.imageCarousel).getView().findViewById(R.id.scrollView);
            assertEquals(3, pages.getPageCount());
        }
    }

    /**
     * The cast is unchecked, so id must name a TextView in the activity's layout.
     */
    private static String text(ChannelDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
