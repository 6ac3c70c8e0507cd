/*
 * Covers the owner's channel screens: listing the owner's channels, and creating a channel through
 * the create screen and its category picker. It also checks that a taken name is reported, that a
 * preselected category stays chosen, and that a failed load of the channels offers a retry.
 * Screens are chained by hand: the intent captured with getNextStartedActivity builds the next
 * activity, and the picker's result is handed back to the create screen with receiveResult. Each
 * test logs in first and answers only the requests its own flow makes. Request bodies and the
 * Access_token header are checked against what the screens put in.
 */
package br.com.lanbevio.mypush.v2.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.channel.view.ChannelCategoryActivity;
import br.com.lanbevio.mypush.v2.channel.view.ChannelCreateActivity;

@RunWith(RobolectricTestRunner.class)
public class ChannelsAndPlacesActivityTest {

    /**
     * Two categories with ids 3 and 200; picking the second one must send categoryId 200.
     */
    private static final String CATEGORIES = "[{\"id\":3,\"name\":\"Esporte\"},{\"id\":200,\"name\":\"Música\"}]";

    /** The signed-in user as the app's login leaves it (credentials, token, then the profile id). */
    private static void logIn() {
        // The token stored here is the value later expected in the Access_token header.
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "token-1");
        user.setId(7);
        user.setFirstName("Ana");
        UserDbHelper.createOrUpdate(user);
    }

    /** Ticks the category's radio in the list, as a tap on its row does. */
    private static void pickCategory(ChannelCategoryActivity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.listViewCategory);
        // Each row is built fresh with a null convertView. Rows without a categoryDescription view
        // are skipped, and the first row whose text equals the name gets its radio clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.categoryDescription);
            if (text != null && name.equals(text.getText().toString())) {
                row.findViewById(R.id.categoryRadioButton).performClick();
                return;
            }
        }
        // Reached only when no row matched, so a missing category fails the test at once instead
        // of saving with nothing picked.
        throw new AssertionError("no category " + name);
    }

    @Test
    public void createsAChannelWithAPickedCategoryAndReloadsMyChannels() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // Two channels with status 1 and 0; the awaited count of 1 means the status-0 channel
            // is left out of the list.
            backend.answer("GET", "/channels/owner/info", 200,
                    "[{\"id\":1,\"name\":\"Velho\",\"status\":1},{\"id\":2,\"name\":\"Apagado\",\"status\":0}]");
            backend.answer("GET", "/places/owner", 200, "[]");
            backend.answer("GET", "/channels/categories", 200, CATEGORIES);
            backend.answer("POST", "/channels/new", 200, "{}");

            // The controller is kept so the owner screen can be destroyed at the end of the test.
            ActivityController<ChannelsAndPlacesActivity> owner = Robolectric.buildActivity(ChannelsAndPlacesActivity.class).setup();
            ListView myChannels = (ListView) owner.get().findViewById(R.id.listMyChannelsListView);
            LocalBackend.await(() -> myChannels.getAdapter() != null && myChannels.getAdapter().getCount() == 1);

            owner.get().findViewById(R.id.v2_create_channel_or_place).performClick();
            Intent toCreate = shadowOf(owner.get()).getNextStartedActivity();
            assertEquals(ChannelCreateActivity.class.getName(), toCreate.getComponent().getClassName());

            ChannelCreateActivity create = Robolectric.buildActivity(ChannelCreateActivity.class, toCreate).setup().get();
            ((EditText) create.findViewById(R.id.channelCreateChannelName)).setText("Clube Novo");
            ((EditText) create.findViewById(R.id.channelCreateDescription)).setText("Notícias do clube");
            create.findViewById(R.id.channelCreateSelectCategory).performClick();
            Intent toCategory = shadowOf(create).getNextStartedActivity();
            assertEquals(ChannelCategoryActivity.class.getName(), toCategory.getComponent().getClassName());

            ChannelCategoryActivity category = Robolectric.buildActivity(ChannelCategoryActivity.class, toCategory).setup().get();
            LocalBackend.await(() -> ((ListView) category.findViewById(R.id.listViewCategory)).getAdapter() != null);
            // "Música" is the category with id 200 in CATEGORIES.
            pickCategory(category, "Música");
            shadowOf(category).clickMenuItem(R.id.menu_category_save);
            assertEquals(Activity.RESULT_OK, shadowOf(category).getResultCode());
            // The picker's own result intent is passed back, and the create screen then shows the
            // picked name on its category field.
            shadowOf(create).receiveResult(toCategory, Activity.RESULT_OK, shadowOf(category).getResultIntent());
            assertEquals("Música", ((TextView) create.findViewById(R.id.channelCreateSelectCategory)).getText().toString());

            create.findViewById(R.id.channelCreateButtonSave).performClick();
            LocalBackend.await(() -> backend.last("POST", "/channels/new") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/channels/new").body);
            JSONObject channel = body.getJSONObject("channel");
            assertEquals("Clube Novo", channel.getString("name"));
            assertEquals("Notícias do clube", channel.getString("description"));
            // 200 is the id of the picked category; the body also sends type 0.
            assertEquals(200, channel.getInt("categoryId"));
            assertEquals(0, channel.getInt("type"));
            assertEquals("token-1", backend.last("POST", "/channels/new").headers.get("Access_token").get(0));

            // The create screen finishes only after the backend's answer is handled, so finishing
            // is awaited, not asserted.
            LocalBackend.await(create::isFinishing);
            assertEquals(create.getString(R.string.create_channel_success_message), ShadowToast.getTextOfLatestToast());
            // the edit broadcast makes the owner screen ask for its channels again
            LocalBackend.await(() -> backend.requests.stream().filter(r -> r.path.equals("/channels/owner/info")).count() == 2);
            owner.destroy();
        }
    }

    @Test
    public void aTakenNameIsReported() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // A 400 with auth_status CHANNEL_ALREADY_EXISTS is the answer the screen turns into
            // its taken-name message.
            backend.answer("POST", "/channels/new", 400, "{\"auth_status\":\"CHANNEL_ALREADY_EXISTS\"}");

            ChannelCreateActivity create = Robolectric.buildActivity(ChannelCreateActivity.class).setup().get();
            ((EditText) create.findViewById(R.id.channelCreateChannelName)).setText("Clube");
            ((EditText) create.findViewById(R.id.channelCreateDescription)).setText("Notícias");
            create.findViewById(R.id.channelCreateSelectCategory).performClick();
            // No picker is built here; a result intent carrying category id 3 and its name is
            // handed straight to the create screen.
            shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra(ChannelCreateActivity.CATEGORY_ID, 3L).putExtra(ChannelCreateActivity.CATEGORY_NAME, "Esporte"));
            create.findViewById(R.id.channelCreateButtonSave).performClick();

            // Formatting the error string with the message text gives the exact toast expected for
            // a taken name.
            String expected = create.getString(R.string.create_channel_error_message, "Nome já existe.");
            LocalBackend.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            // On this error the create screen stays open, so the user can change the name.
            assertTrue(!create.isFinishing());
        }
    }

    @Test
    public void theCategoryChosenBeforeStaysChosen() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/channels/categories", 200, CATEGORIES);
            // The preselected id is passed as the string "200"; the bare built Activity only
            // serves as the context for the intent.
            Intent intent = ChannelCategoryActivity.getIntentToCreate(Robolectric.buildActivity(Activity.class).get(), "200");

            ChannelCategoryActivity category = Robolectric.buildActivity(ChannelCategoryActivity.class, intent).setup().get();
            LocalBackend.await(() -> ((ListView) category.findViewById(R.id.listViewCategory)).getAdapter() != null);
            // Saving without tapping any row must still return the preselected category.
            shadowOf(category).clickMenuItem(R.id.menu_category_save);

            assertEquals(Activity.RESULT_OK, shadowOf(category).getResultCode());
            // The string id given to the picker comes back as the long 200 under CATEGORY_ID.
            assertEquals(200L, shadowOf(category).getResultIntent().getLongExtra(ChannelCreateActivity.CATEGORY_ID, 0));
        }
    }

    @Test
    public void aFailedLoadOfMyChannelsOffersARetry() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // A 500 answer makes the channel load fail, which shows the retry view.
            backend.answer("GET", "/channels/owner/info", 500, "{\"Error\":\"ERROR\"}");
            backend.answer("GET", "/places/owner", 200, "[]");

            ActivityController<ChannelsAndPlacesActivity> owner = Robolectric.buildActivity(ChannelsAndPlacesActivity.class).setup();
            ListView myChannels = (ListView) owner.get().findViewById(R.id.listMyChannelsListView);
            // The retry view is looked up in the list's parent, not in the list itself.
            View retry = ((View) myChannels.getParent()).findViewById(R.id.no_internet_connection);
            LocalBackend.await(() -> retry.getVisibility() == View.VISIBLE);

            // A new answer for the same path is registered before the retry tap, so the retried
            // request succeeds.
            backend.answer("GET", "/channels/owner/info", 200, "[{\"id\":1,\"name\":\"Velho\",\"status\":1}]");
            retry.performClick();
            // After the retry the list is shown again and holds the one channel with status 1.
            LocalBackend.await(() -> myChannels.getVisibility() == View.VISIBLE && myChannels.getAdapter().getCount() == 1);
            owner.destroy();
        }
    }
}
