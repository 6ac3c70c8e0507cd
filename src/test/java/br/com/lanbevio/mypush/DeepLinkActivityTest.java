/*
 * Checks that browser links reach the right screen. Each link is first resolved through the
 * manifest's intent filters; the matched activity is then built with Robolectric, and the test
 * asserts the screen it starts next or the toast it shows. Links to pushes and channels go through
 * DeepLinkActivity, with answers from a LocalBackend. Web place links go through
 * InterceptFilterActivity, which starts the place over the main screen or falls back to the main
 * screen with an error.
 */
package br.com.lanbevio.mypush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.places.view.ManagePlaceActivity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.feed.view.PushDetailActivity;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;
import br.com.lanbevio.mypush.v2.place.view.PlaceDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    /** The signed-in user as the app's login leaves it (credentials, token, then the profile id). */
    private static void logIn() {
        // The stored user gets id 7, which the place test's ownerId matches to make this user the
        // owner.
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "token-1");
        user.setId(7);
        user.setFirstName("Ana");
        UserDbHelper.createOrUpdate(user);
    }

    /** A link as the browser hands it over, checked to reach the given screen through the manifest. */
    private static Intent link(String url, Class<?> expected) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one activity must claim the link, so the test fails here if a filter stops
        // matching or if a second filter also matches.
        assertEquals(1, found.size());
        assertEquals(expected.getName(), found.get(0).activityInfo.name);
        // The implicit intent is made explicit only after the check, so the built activity
        // receives the same data the browser would pass.
        return intent.setClassName(RuntimeEnvironment.getApplication(), expected.getName());
    }

    @Test
    public void aSharedPushLinkOpensThePush() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // The public lookup of the shared hash answers with push 99, which the started
            // PushDetailActivity must carry as its pushId extra.
            backend.answer("GET", "/pushes/public/abc123", 200, "{\"id\":99,\"channelId\":5}");

            // the link as FeedItem shares it: portal, channel, "/push/", hash
            String shared = RuntimeEnvironment.getApplication().getString(R.string.portal) + "clube/push/abc123";
            DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                    link(shared, DeepLinkActivity.class)).setup().get();

            // The lookup completes later, so the test waits until the activity finishes before
            // reading what it started.
            LocalBackend.await(activity::isFinishing);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(PushDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(99L, next.getLongExtra("pushId", 0));
        }
    }

    @Test
    public void aLinkToAMissingChannelSaysSo() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // No answer is registered for the channel path here; the test checks that the request
            // was made and that the not-found toast names the action as "canal".
            DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                    link("https://app.example/sumido", DeepLinkActivity.class)).setup().get();

            LocalBackend.await(activity::isFinishing);
            // an earlier test's late usage event may reach this server too
            assertNotNull(backend.last("GET", "/channels/sumido"));
            assertEquals(activity.getString(R.string.deeplink_not_found).replace("{action}", "canal"),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aWebPlaceLinkOpensThePlaceOverTheMainScreen() {
        logIn();
        InterceptFilterActivity activity = Robolectric.buildActivity(InterceptFilterActivity.class,
                link("https://web.app.example/places/42", InterceptFilterActivity.class)).setup().get();

        // Started activities are read in the order they were started: the place screen first, then
        // the main screen beneath it. The id 42 from the path becomes the place-id extra.
        Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(MyPushMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(42L, place.getLongExtra(PlaceActivity.PLACE_ID_EXTRA, 0));
    }

    @Test
    public void theLinkedPlaceOffersItsOwnerToEditIt() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // The place's owner id 7 equals the logged-in user's id, which the test expects to
            // reveal the edit and delete items.
            backend.answer("GET", "/places/42", 200, "{\"place\":{\"id\":42,\"ownerId\":7,\"name\":\"Padaria\"},\"likes\":0,"
                    + "\"comments\":[],\"photoKeys\":[],\"servicesValues\":[],\"customServices\":[]}");
            InterceptFilterActivity link = Robolectric.buildActivity(InterceptFilterActivity.class,
                    link("https://web.app.example/places/42", InterceptFilterActivity.class)).setup().get();
            // The place screen is built from the exact intent the link activity started, so the
            // whole route is exercised.
            PlaceDetailsActivity activity = Robolectric.buildActivity(PlaceDetailsActivity.class,
                    shadowOf(link).getNextStartedActivity()).setup().get();
            TextView title = (TextView) activity.findViewById(R.id.channel_title);
            // The title and then the menu item are awaited because both change only after the
            // place answer has loaded.
            LocalBackend.await(() -> "Padaria".equals(title.getText().toString()));

            Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            LocalBackend.await(() -> menu.findItem(R.id.edit_place) != null && menu.findItem(R.id.edit_place).isVisible());
            assertTrue(menu.findItem(R.id.delete_place).isVisible());
            shadowOf(activity).clickMenuItem(R.id.edit_place);
            assertEquals(ManagePlaceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aWebPlaceLinkByNameSaysItCannotOpenIt() {
        logIn();
        InterceptFilterActivity activity = Robolectric.buildActivity(InterceptFilterActivity.class,
                link("https://web.app.example/places/padaria-central", InterceptFilterActivity.class)).setup().get();

        // A place path that holds a name rather than a numeric id is not opened: only the main
        // screen starts, with the intercept error toast.
        assertEquals(MyPushMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.intercept_error), ShadowToast.getTextOfLatestToast());
    }
}
