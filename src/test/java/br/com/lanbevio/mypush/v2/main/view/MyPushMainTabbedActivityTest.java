/*
 * Exercises the main tabbed screen opened after login with a stored user. It shows the feed
 * fragment, sends the stored token in the Access_token header, and saves the fetched schedule and
 * silenced lists on the device. It badges the interactions tab with the unread count until that
 * tab is opened. The search menu item and the toolbar's navigation button start the search and
 * menu screens. Without a stored user, onCreate finishes and starts the start screen. All backend
 * answers are registered before the activity is built, because loading begins during setup.
 */
package br.com.lanbevio.mypush.v2.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorrotro.android.data.message.silenced.SilencedTable;

import java.time.Duration;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.v2.interaction.view.MainInteractionsFragment;
import br.com.lanbevio.mypush.v2.search.view.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class MyPushMainTabbedActivityTest {

    @Before
    public void logIn() {
        // The tab fragments are held statically; a device starts each process with none.
        MainFragmentTabsManager.getInstance().clearAllFragments();
        // As the login stores it: credentials and token, then the profile's id and names.
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret1", "token-ana");
        // Id 7 matches the userId in the schedule entry answered below.
        user.setId(7);
        user.setFirstName("Ana");
        // Saving again persists the id and name set after the credentials were stored.
        UserDbHelper.createOrUpdate(user);
    }

    @Test
    public void afterLoginLoadsTheFeedTabAndBadgesUnreadInteractions() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // The single schedule entry has id 12 and scheduledHour 8; both are checked later
            // through getScheduleByScheduledId(12).getHours().
            backend.answer("GET", "/apps/user/schedule", 200, "[{\"id\":12,\"userId\":7,\"channelId\":5,"
                    + "\"channelServiceId\":3,\"parameterValues\":\"\",\"scheduledHour\":8,\"scheduledMinute\":30,"
                    + "\"channelName\":\"Notícias\",\"channelServiceName\":\"Previsão\"}]")
                    .answer("GET", "/users/groups/contacts/silenced", 200, "{\"usernames\":[\"bia\"],\"groups\":[]}")
                    .answer("GET", "/cards/unreadcards", 200, "{\"cards\":[],\"themes\":[]}")
                    .answer("GET", "/pushes/user/timeline", 200, "[]")
                    .answer("GET", "/users/interactions/unreadcount", 200, "4");
            // EXTRA_FROM_LOGIN set to true marks the launch as coming straight from login, the
            // case this test covers.
            Intent intent = MyPushMainTabbedActivity.getActivityIntentNewTask(RuntimeEnvironment.getApplication())
                    .putExtra(MyPushMainTabbedActivity.EXTRA_FROM_LOGIN, true);

            MyPushMainTabbedActivity activity =
                    Robolectric.buildActivity(MyPushMainTabbedActivity.class, intent).setup().get();

            // setup runs the lifecycle through resume, so the first tab's fragment is already in
            // mainTabbedContent when this is read.
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainTabbedContent) instanceof MainFeedFragment);
            LocalBackend.await(() -> backend.last("GET", "/pushes/user/timeline") != null
                    && backend.last("GET", "/apps/user/schedule") != null);
            // Each header maps to a list of values; the first Access_token value must equal the
            // token stored at login.
            assertEquals("token-ana", backend.last("GET", "/pushes/user/timeline").headers.get("Access_token").get(0));
            // The user's scheduled services and silenced contacts are kept on the device.
            LocalBackend.await(() -> ScheduleDbHelper.getScheduleByScheduledId(12) != null);
            // 8 is the scheduledHour of the answered entry, so this checks that the stored row
            // kept the hour.
            assertEquals(8, ScheduleDbHelper.getScheduleByScheduledId(12).getHours());
            // One row is expected because the answer lists one username and no groups.
            LocalBackend.await(() -> SilencedTable.getInstance().getRows(SilencedTable.getInstance().list()).size() == 1);
            assertEquals("bia", SilencedTable.getInstance().getRows(SilencedTable.getInstance().list()).get(0).getUserOrGroupIdSilenced());

            // Advancing the main looper's clock by three seconds runs tasks posted with delays up
            // to then, before the badge text is awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            TextView interactionsTab = (TextView) activity.findViewById(R.id.bottombar_menu_interactions);
            // The badge appends the unread count in parentheses; the backend answered 4, so the
            // tab text ends with "(4)".
            LocalBackend.await(() -> interactionsTab.getText().toString().endsWith("(4)"));

            interactionsTab.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(MainFragmentTabsManager.getInstance().getCurrentSelectedFragment() instanceof MainInteractionsFragment);
            assertTrue(MainFragmentTabsManager.getInstance().getInteractionsFragment().isVisible());
            // Once the tab is opened the count is cleared, so no parenthesis is left in its text.
            assertFalse(interactionsTab.getText().toString().contains("("));

            shadowOf(activity).clickMenuItem(R.id.menu_main_tabbed_search);
            assertEquals(SearchActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // The toolbar's navigation button opens the menu.
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.activityMainTabbedToolbar);
            // The navigation button is not looked up by id; every ImageButton child of the toolbar
            // is clicked, and the next started intent must be the menu.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            assertEquals(MenuActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withoutALoggedInUserGoesToTheStartScreen() {
        // Removes the user stored in setup, so the screen finds no signed-in user.
        UserDbHelper.deleteAllRows();

        // Android runs no onStart after a finish in onCreate.
        MyPushMainTabbedActivity activity = Robolectric.buildActivity(MyPushMainTabbedActivity.class,
                MyPushMainTabbedActivity.getActivityIntent(RuntimeEnvironment.getApplication())).create().get();

        // The screen finishes itself and starts the start screen instead of showing any tab.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
