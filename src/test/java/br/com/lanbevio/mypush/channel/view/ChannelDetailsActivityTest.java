package br.com.lanbevio.mypush.channel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;
import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;

/** J38: the old channel details screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDetailsActivityTest {

    @Test
    public void showsTheChannelsDetailsAndSubscribes() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/channels/31/detail", 200, "{\"likes\":4,\"subscribers\":12,\"liked\":false}")
                    .answer("POST", "/users/7/subscriptions/31/subscribe", 200, "true");
            UserDbHelper.createOrUpdateCredentials("ana", "segredo", "tok-1");
            UserEntity user = UserDbHelper.getUser();
            user.setId(7);
            UserDbHelper.createOrUpdate(user);
            ChannelEntity channel = new ChannelEntity();
            channel.setId(31);
            channel.setName("Padaria Central");
            channel.setDescription("Pães artesanais");
            channel.setStatus(1);
            ChannelDbHelper.createOrUpdate(channel);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailsActivity.class)
                    .putExtra(ChannelDetailsActivity.EXTRA_CHANNEL_ID, 31L);

            ChannelDetailsActivity activity = Robolectric.buildActivity(ChannelDetailsActivity.class, intent).setup().get();

            assertEquals("Padaria Central", text(activity, R.id.channel_title));
            assertEquals("Pães artesanais", text(activity, R.id.descriptionText));
            LocalBackend.await(() -> text(activity, R.id.channel_detail_subscribers).equals("12 pessoas"));
            activity.findViewById(R.id.subscribe_btn_layout).performClick();
            LocalBackend.await(() -> ChannelDbHelper.getChannelById(31).isSubscribe());
            assertNotNull(backend.last("POST", "/users/7/subscriptions/31/subscribe"));
            assertEquals("13 pessoas", text(activity, R.id.channel_detail_subscribers));
            assertEquals(activity.getString(R.string.subscribed_channel_detail), text(activity, R.id.subscribe_btn_desc));
            assertEquals(activity.getString(R.string.subscribe_success), ShadowToast.getTextOfLatestToast());
        }
    }

    private static String text(ChannelDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
