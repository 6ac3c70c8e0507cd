/*
 * Tests the detail screen of push 31 against a LocalBackend that serves canned detail and comment
 * replies and records each request. Every test goes through open, which registers the replies,
 * starts the activity through its own intent factory, and blocks until the list shows the push
 * header at position 0 and a real comment row at position 1. The tests then cover posting a
 * comment, a comment with no first name, posting after another detail screen came and went,
 * editing with and without recreation, a failing audio stream and the likes dialog. The detail
 * field lets a test change the push's JSON before open runs.
 */
package br.com.lanbevio.mypush.v2.feed.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

@RunWith(RobolectricTestRunner.class)
public class PushDetailActivityTest {

    /**
     * Push 31 with two likes and one comment, not liked or commented by the user, and pushType 0,
     * which the audio test swaps for 4 plus a hash.
     */
    private static final String DETAIL = "{\"push\":{\"id\":31,\"channelId\":5,\"channelName\":\"Notícias\","
            + "\"header\":\"Chuva\",\"body\":\"Chove amanhã na cidade\",\"pushType\":0,\"likes\":2,"
            + "\"comments\":1,\"liked\":false,\"commented\":false,\"date\":\"2026-12-17T10:00:00Z\"}}";
    /**
     * One page holding comment 5, written by user 7.
     */
    private static final String COMMENTS = "[{\"id\":5,\"pushId\":31,\"userId\":7,\"comment\":\"Que bom\","
            + "\"commentDate\":\"2026-12-17T11:00:00Z\",\"firstName\":\"Ana\",\"lastName\":\"Lima\"}]";

    /**
     * Kept so that tests can pause, resume or recreate the activity after open.
     */
    private ActivityController<PushDetailActivity> controller;
    private PushDetailActivity activity;
    /**
     * JUnit builds a new instance for each test, so a change to this copy of DETAIL never leaks
     * into another test.
     */
    private String detail = DETAIL;

    @Before
    public void logIn() {
        // The stored user has names, and the posted comment's firstName comes from it.
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret1", "token-ana");
        user.setId(7);
        user.setFirstName("Ana");
        user.setLastName("Lima");
        UserDbHelper.createOrUpdate(user);
    }

    private ListView open(LocalBackend backend) throws Exception {
        return open(backend, COMMENTS);
    }

    /**
     * The replies are registered before setup because setup runs the activity through onResume,
     * and the screen may request at once.
     */
    private ListView open(LocalBackend backend, String firstPage) throws Exception {
        backend.answer("GET", "/pushes/31/detail", 200, detail)
                .answer("GET", "/pushes/31/comments", 200, firstPage);
        controller = Robolectric.buildActivity(PushDetailActivity.class,
                PushDetailActivity.getActivityIntent(RuntimeEnvironment.getApplication(), 31L, null)).setup();
        activity = controller.get();
        ListView comments = (ListView) activity.findViewById(R.id.activityPushDetailCommentsListView);
        // The comments reply is swapped only after the first comments request has arrived.
        LocalBackend.await(() -> backend.last("GET", "/pushes/31/comments") != null);
        // The backend does not tell pages apart: the pages after the first are empty (one more
        // page may still repeat the first).
        backend.answer("GET", "/pushes/31/comments", 200, "[]");
        // the first row is the "no comments" placeholder until the comments are in
        LocalBackend.await(() -> comments.getHeaderViewsCount() == 1 && comments.getAdapter().getCount() >= 2
                && comments.getAdapter().getView(1, null, comments).findViewById(R.id.activityPushDetailCommentContentTextView) != null);
        return comments;
    }

    @Test
    public void showsThePushAndItsCommentsAndPostsANewComment() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView comments = open(backend);
            // Position 0 is the header view that holds the push itself.
            View header = comments.getAdapter().getView(0, null, comments);
            assertEquals("Chove amanhã na cidade", ((TextView) header.findViewById(R.id.activityPushDetailPushContentTextView)).getText().toString());
            View row = comments.getAdapter().getView(1, null, comments);
            assertEquals("Que bom", ((TextView) row.findViewById(R.id.activityPushDetailCommentContentTextView)).getText().toString());

            // The reply is registered before typing so it is ready when send is clicked.
            backend.answer("POST", "/pushes/comment", 200, "{\"id\":6,\"pushId\":31,\"userId\":7,\"comment\":\"Vou levar guarda-chuva\"}");
            EditText field = (EditText) activity.findViewById(R.id.activityPushDetailCommentEditText);
            View send = activity.findViewById(R.id.activityPushDetailCreateCommentImageButton);
            // Send stays disabled while the field is empty.
            assertFalse(send.isEnabled());
            field.requestFocus();
            // Makes the activity report the field as its current focus, as after a tap on a
            // device.
            shadowOf(activity).setCurrentFocus(field);
            // The padded text is sent trimmed: "  Vou levar guarda-chuva " goes out as "Vou levar
            // guarda-chuva".
            field.setText("  Vou levar guarda-chuva ");
            assertTrue(send.isEnabled());
            send.performClick();

            LocalBackend.await(() -> backend.last("POST", "/pushes/comment") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/pushes/comment").body);
            assertEquals(31, body.getLong("pushId"));
            assertEquals(7, body.getLong("userId"));
            assertEquals("Vou levar guarda-chuva", body.getString("comment"));
            assertEquals("Ana", body.getString("firstName"));
            // The field empties once the post succeeds.
            LocalBackend.await(() -> field.getText().length() == 0);
        }
    }

    @Test
    public void aCommentByAUserWithoutAFirstNameShows() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // The name pair is replaced by a lone userName, so the row is built without a first or
            // last name.
            ListView comments = open(backend, COMMENTS.replace("\"firstName\":\"Ana\",\"lastName\":\"Lima\"", "\"userName\":\"ana\""));
            View row = comments.getAdapter().getView(1, null, comments);
            assertEquals("Que bom", ((TextView) row.findViewById(R.id.activityPushDetailCommentContentTextView)).getText().toString());
        }
    }

    @Test
    public void backFromTheDetailOfAnotherPushACommentGoesToThisPush() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            open(backend);
            backend.answer("POST", "/pushes/comment", 200, "{\"id\":6,\"pushId\":31,\"userId\":7,\"comment\":\"Sim\"}");
            // These steps copy leaving this screen for another push's detail and coming back:
            // pause this one, set up 32, pause it, resume this one, then destroy 32.
            controller.pause();
            ActivityController<PushDetailActivity> other = Robolectric.buildActivity(PushDetailActivity.class,
                    PushDetailActivity.getActivityIntent(RuntimeEnvironment.getApplication(), 32L, null)).setup();
            other.pause();
            controller.resume();
            other.stop().destroy();

            EditText field = (EditText) activity.findViewById(R.id.activityPushDetailCommentEditText);
            field.requestFocus();
            shadowOf(activity).setCurrentFocus(field);
            field.setText("Sim");
            activity.findViewById(R.id.activityPushDetailCreateCommentImageButton).performClick();

            LocalBackend.await(() -> backend.last("POST", "/pushes/comment") != null);
            // The comment still targets push 31 after the detail of 32 was created and destroyed.
            assertEquals(31, new JSONObject(backend.last("POST", "/pushes/comment").body).getLong("pushId"));
        }
    }

    @Test
    public void editingACommentSendsTheNewText() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView comments = open(backend);
            backend.answer("POST", "/pushes/comment/update", 200, "{\"id\":5,\"pushId\":31,\"userId\":7,\"comment\":\"Que ótimo\"}");
            View row = comments.getAdapter().getView(1, null, comments);

            // The edit path runs from the row's options button through the popup menu's edit item;
            // idling lets the dialog show before it is read.
            row.findViewById(R.id.activityPushDetailCommentOptionsButton).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.activityPushDetailEditCommentMenuItem, 0);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText edit = (EditText) dialog.findViewById(R.id.dialogEditCommentCommentEditText);
            // The dialog starts out holding the comment's current text.
            assertEquals("Que bom", edit.getText().toString());
            edit.setText("Que ótimo");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            LocalBackend.await(() -> backend.last("POST", "/pushes/comment/update") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/pushes/comment/update").body);
            // The update names comment 5 by its id.
            assertEquals(5, body.getLong("id"));
            assertEquals("Que ótimo", body.getString("comment"));
        }
    }

    @Test
    public void theEditDialogKeepsTheCommentWhenTheScreenTurns() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView comments = open(backend);
            backend.answer("POST", "/pushes/comment/update", 200, "{\"id\":5,\"pushId\":31,\"userId\":7,\"comment\":\"Que ótimo\"}");
            comments.getAdapter().getView(1, null, comments).findViewById(R.id.activityPushDetailCommentOptionsButton).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.activityPushDetailEditCommentMenuItem, 0);
            shadowOf(Looper.getMainLooper()).idle();

            // Recreates the activity as a configuration change would while the edit dialog is
            // open, and idling lets the new instance show its dialog.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText edit = (EditText) dialog.findViewById(R.id.dialogEditCommentCommentEditText);
            // The dialog found after recreation still holds the original text, so the edit state
            // survived.
            assertEquals("Que bom", edit.getText().toString());
            edit.setText("Que ótimo");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LocalBackend.await(() -> backend.last("POST", "/pushes/comment/update") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/pushes/comment/update").body);
            assertEquals(5, body.getLong("id"));
            assertEquals("Que ótimo", body.getString("comment"));
        }
    }

    @Test
    public void anAudioWhoseStreamFailsIsNotStarted() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // pushType 4 with a hash makes the header an audio layout whose media URL is built
            // from push id 31.
            detail = DETAIL.replace("\"pushType\":0", "\"pushType\":4,\"hash\":\"h31\"");
            ListView comments = open(backend);
            // The shadow player throws IOException("timeout") whenever its data source is set to
            // push 31's media URL.
            ShadowMediaPlayer.addException(DataSource.toDataSource(MyPushServicesHelper.getPushMediaLinkUrl(31)), new IOException("timeout"));
            View header = comments.getAdapter().getView(0, null, comments);
            // The shared player fails every call that its state does not allow.
            shadowOf(PushDetailAudioLayout.MIDIA_INSTANCE).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            // MIDIA_INSTANCE is static and outlives this test, so ASSERT is reset in finally; left
            // on, it would fail later tests on calls their state does not allow.
            try {
                header.findViewById(R.id.play).performClick();

                // The failure shows as the progress bar going away, with play coming back instead
                // of pause.
                LocalBackend.await(() -> header.findViewById(R.id.progres_bar).getVisibility() == View.GONE);
                assertEquals(View.VISIBLE, header.findViewById(R.id.play).getVisibility());
                assertEquals(View.GONE, header.findViewById(R.id.pause).getVisibility());
            } finally {
                shadowOf(PushDetailAudioLayout.MIDIA_INSTANCE).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
            }
        }
    }

    @Test
    public void theLikesLineListsWhoLikedThePush() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            ListView comments = open(backend);
            // Two likers, so the dialog's list should end with two rows.
            backend.answer("GET", "/pushes/31/likes", 200, "[{\"id\":8,\"firstName\":\"Bia\",\"lastName\":\"Reis\","
                    + "\"userName\":\"bia\",\"pushId\":31},{\"id\":9,\"firstName\":\"Caio\",\"lastName\":\"Melo\","
                    + "\"userName\":\"caio\",\"pushId\":31}]");
            View header = comments.getAdapter().getView(0, null, comments);

            // Tapping the like counter opens the likes dialog, and idling runs the fragment
            // transaction.
            header.findViewById(R.id.fragmentMainFeedSocialActionsLikeCounterTextView).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            LocalBackend.await(() -> backend.last("GET", "/pushes/31/likes") != null);
            // The first likes page asks for page 0 of 30 in ascending order.
            assertEquals("orderType=ASC&page=0&pageSize=30", backend.last("GET", "/pushes/31/likes").query);
            PushLikeListDialogFragment likes = null;
            // The dialog is found among the support fragments, and the last
            // PushLikeListDialogFragment found is used.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof PushLikeListDialogFragment) {
                    likes = (PushLikeListDialogFragment) f;
                }
            }
            ListView likeList = (ListView) likes.getView().findViewById(R.id.likeList);
            LocalBackend.await(() -> likeList.getAdapter().getCount() == 2);
        }
    }
}
