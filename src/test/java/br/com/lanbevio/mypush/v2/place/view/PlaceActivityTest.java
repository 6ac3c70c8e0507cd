/*
 * Drives the place screen under Robolectric against a LocalBackend that answers each request with
 * a canned status and body, then reads back what the screen sent. Each test first stores a
 * signed-in user and registers answers for the place and its comments. It then opens the screen
 * through the intent helper and waits for the loaded views before acting. Likes, new comments,
 * comment edits across a recreate, refused requests and comment reloads fired by a local broadcast
 * are checked in turn. The last test opens the screen with only an id, and then with no extras at
 * all.
 */
package br.com.lanbevio.mypush.v2.place.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class PlaceActivityTest {

    /**
     * Place 42 as the server returns it: owned by user 9 rather than the signed-in user 7, with 3
     * likes, not liked yet, and empty lists; the like tests count from these 3.
     */
    private static final String PLACE = "{\"place\":{\"id\":42,\"ownerId\":9,\"name\":\"Padaria\","
            + "\"category\":{\"id\":2,\"name\":\"Padarias\"},\"address\":\"Rua A, 10\",\"description\":\"Pães\"},\"likes\":3,\"liked\":false,"
            + "\"comments\":[],\"photoKeys\":[],\"servicesValues\":[],\"customServices\":[]}";

    /** The signed-in user as the app's login leaves it (credentials, token, then the profile id). */
    private static void logIn() {
        // The credentials call returns the stored entity; the id and first name are set on it
        // afterwards and saved again, so id 7 is what later request bodies carry as userId.
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "token-1");
        user.setId(7);
        user.setFirstName("Ana");
        UserDbHelper.createOrUpdate(user);
    }

    /** The screen as ManagePlaceActivity leaves it once the place has been edited. */
    private static void placeEdited(Activity activity) {
        // The action and the extra carry the same text; the reload tests send this broadcast and
        // then expect the comments to be loaded again from the server.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("PLACE_EDITED").putExtra("message", "PLACE_EDITED"));
    }

    private static PlaceActivity open(long placeId) {
        // A bare Activity only serves as the context for building the intent; setup() then takes
        // the screen through create, start and resume, so its first loads begin before the method
        // returns.
        Intent intent = PlaceActivity.getActivityIntent(Robolectric.buildActivity(Activity.class).get(), "Padaria", placeId);
        return Robolectric.buildActivity(PlaceActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePlaceItsCommentsAndPostsLikeAndComment() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            // The comment row below is by user 9, not the signed-in user 7.
            backend.answer("GET", "/places/42", 200, PLACE);
            backend.answer("GET", "/places/42/comments", 200,
                    "[{\"id\":5,\"userId\":9,\"firstName\":\"Bia\",\"comment\":\"Muito bom\",\"commentDate\":\"2017-03-21T10:00:00Z\"}]");
            backend.answer("POST", "/places/42/like", 200, "{\"likes\":4,\"liked\":true,\"comments\":1}");
            backend.answer("POST", "/places/comment", 200, "{\"id\":6,\"userId\":7,\"comment\":\"Voltarei\"}");

            PlaceActivity activity = open(42);
            TextView address = (TextView) activity.findViewById(R.id.place_detail_address);
            // The address appears only once the place answer has been applied, so this wait puts
            // every later check after loading.
            LocalBackend.await(() -> "Rua A, 10".equals(address.getText().toString()));
            LocalBackend.await(() -> activity.findViewById(R.id.activityPushDetailCommentContentTextView) != null);
            assertEquals("Muito bom", ((TextView) activity.findViewById(R.id.activityPushDetailCommentContentTextView)).getText().toString());
            // The name is shown upper-cased, so the name passed in the intent becomes PADARIA
            // here.
            assertEquals("PADARIA", ((TextView) activity.findViewById(R.id.name)).getText().toString());

            // The click posts the like; the answer raises the count from 3 to 4 with liked true,
            // and both the count text and the button label are expected to follow it.
            activity.findViewById(R.id.like_btn_layout).performClick();
            LocalBackend.await(() -> backend.last("POST", "/places/42/like") != null);
            TextView likes = (TextView) activity.findViewById(R.id.place_detail_liked);
            LocalBackend.await(() -> likes.getText().toString().contains("4"));
            assertEquals(activity.getString(R.string.liked_channel),
                    ((TextView) activity.findViewById(R.id.like_btn_desc)).getText().toString());

            EditText field = (EditText) activity.findViewById(R.id.activityPlaceDetailCommentEditText);
            field.requestFocus();
            shadowOf(activity).setCurrentFocus(field); // the field the user types in has the focus
            // The spaces around the text show that the body carries it trimmed, as asserted below.
            field.setText("  Voltarei ");
            activity.findViewById(R.id.activityPlaceDetailCreateCommentImageButton).performClick();
            LocalBackend.await(() -> backend.last("POST", "/places/comment") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/places/comment").body);
            assertEquals("Voltarei", body.getString("comment"));
            assertEquals(42, body.getLong("placeId"));
            assertEquals(7, body.getLong("userId"));
            // The token stored at login goes out in the Access_token header, while placeId comes
            // from the opened place and userId from the stored profile.
            assertEquals("token-1", backend.last("POST", "/places/comment").headers.get("Access_token").get(0));
            // The field is expected to be emptied once the comment has been posted.
            LocalBackend.await(() -> field.getText().length() == 0);
        }
    }

    @Test
    public void theEditDialogKeepsTheCommentWhenTheScreenTurns() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/places/42", 200, PLACE);
            backend.answer("GET", "/places/42/comments", 200,
                    "[{\"id\":5,\"userId\":7,\"firstName\":\"Ana\",\"comment\":\"Muito bom\",\"commentDate\":\"2017-03-21T10:00:00Z\"}]");
            backend.answer("POST", "/places/comment/update", 200, "{\"id\":5,\"userId\":7,\"comment\":\"Ótimo\"}");
            Intent intent = PlaceActivity.getActivityIntent(Robolectric.buildActivity(Activity.class).get(), "Padaria", 42);
            ActivityController<PlaceActivity> controller = Robolectric.buildActivity(PlaceActivity.class, intent).setup();
            LocalBackend.await(() -> controller.get().findViewById(R.id.activityPushDetailCommentOptionsButton) != null);
            controller.get().findViewById(R.id.activityPushDetailCommentOptionsButton).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.activityPushDetailEditCommentMenuItem, 0);
            // Idling the main looper lets the edit dialog show before the screen is recreated.
            shadowOf(Looper.getMainLooper()).idle();

            // recreate() tears the screen down and restores it as a rotation does; the dialog
            // found afterwards must still hold the comment's text and post its update with comment
            // id 5.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText edit = (EditText) dialog.findViewById(R.id.dialogEditCommentCommentEditText);
            assertEquals("Muito bom", edit.getText().toString());
            edit.setText("Ótimo");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LocalBackend.await(() -> backend.last("POST", "/places/comment/update") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/places/comment/update").body);
            assertEquals(5, body.getLong("id"));
            assertEquals("Ótimo", body.getString("comment"));
        }
    }

    @Test
    public void aLikeTheServerRefusesIsTakenBack() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/places/42", 200, PLACE);
            backend.answer("GET", "/places/42/comments", 200, "[]");
            // A 500 for the like lets the test check that the like is undone on screen.
            backend.answer("POST", "/places/42/like", 500, "{}");

            PlaceActivity activity = open(42);
            TextView likes = (TextView) activity.findViewById(R.id.place_detail_liked);
            // Waiting for the count of 3 makes sure the place has loaded before the like is
            // clicked.
            LocalBackend.await(() -> likes.getText().toString().contains("3"));
            activity.findViewById(R.id.like_btn_layout).performClick();

            LocalBackend.await(() -> activity.getString(R.string.like_send_error).equals(ShadowToast.getTextOfLatestToast()));
            // After the refusal the count text is the plural template with {quantity} replaced by
            // the original 3, and the button label is back to the plain like text.
            assertEquals(activity.getString(R.string.generic_plural_liked_text).replace("{quantity}", "3"), likes.getText().toString());
            assertEquals(activity.getString(R.string.like),
                    ((TextView) activity.findViewById(R.id.like_btn_desc)).getText().toString());
        }
    }

    @Test
    public void aFailedCommentPageDoesNotStopLaterLoads() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/places/42", 200, PLACE);
            // The first comments load fails with 500; the screen is expected to show its
            // no-comments layout instead.
            backend.answer("GET", "/places/42/comments", 500, "{}");
            PlaceActivity activity = open(42);
            LocalBackend.await(() -> activity.findViewById(R.id.activityPlaceDetailNoCommentsLinearLayout).getVisibility() == View.VISIBLE);

            // Swapping in a good answer and sending the broadcast checks that the earlier failure
            // leaves later loads working.
            backend.answer("GET", "/places/42/comments", 200,
                    "[{\"id\":5,\"userId\":9,\"firstName\":\"Bia\",\"comment\":\"Muito bom\",\"commentDate\":\"2017-03-21T10:00:00Z\"}]");
            placeEdited(activity);
            LocalBackend.await(() -> activity.findViewById(R.id.activityPushDetailCommentContentTextView) != null);
        }
    }

    @Test
    public void reloadedCommentsReplaceThoseShown() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/places/42", 200, PLACE);
            backend.answer("GET", "/places/42/comments", 200, "[{\"id\":5,\"userId\":7,\"comment\":\"Bom\",\"commentDate\":\"2017-03-21T10:00:00Z\"}]");
            PlaceActivity activity = open(42);
            LinearLayout comments = (LinearLayout) activity.findViewById(R.id.placeCommentsLinearLayout);
            LocalBackend.await(() -> comments.getChildCount() == 1);
            // Reads the text of the last row in the comments list; it is recomputed on each call,
            // so it follows whatever rows the latest reload left.
            Callable<String> lastText = () -> ((TextView) comments.getChildAt(comments.getChildCount() - 1)
                    .findViewById(R.id.activityPushDetailCommentContentTextView)).getText().toString();

            backend.answer("GET", "/places/42/comments", 200, "[{\"id\":5,\"userId\":7,\"comment\":\"Muito bom\",\"commentDate\":\"2017-03-21T10:00:00Z\"}]");
            placeEdited(activity);
            LocalBackend.await(() -> "Muito bom".equals(lastText.call()));
            // One row after the reload, not two, shows that the reloaded comments replace the
            // shown ones instead of being added.
            assertEquals(1, comments.getChildCount());

            // the edit option on one's own comment
            backend.answer("GET", "/places/42/comments", 200, "[{\"id\":5,\"userId\":7,\"comment\":\"Ótimo\",\"commentDate\":\"2017-03-21T10:00:00Z\"}]");
            // The comments answer is changed before choosing edit, and the list is then expected
            // to show the new text, still in a single row.
            comments.getChildAt(0).findViewById(R.id.activityPushDetailCommentOptionsButton).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.activityPushDetailEditCommentMenuItem, 0);
            LocalBackend.await(() -> "Ótimo".equals(lastText.call()));
            assertEquals(1, comments.getChildCount());
        }
    }

    @Test
    public void anEditTheServerRefusesIsReported() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/places/42", 200, PLACE);
            backend.answer("GET", "/places/42/comments", 200, "[{\"id\":5,\"userId\":7,\"comment\":\"Bom\",\"commentDate\":\"2017-03-21T10:00:00Z\"}]");
            // The update is refused with 500 so the error snackbar can be checked.
            backend.answer("POST", "/places/comment/update", 500, "{}");
            PlaceActivity activity = open(42);
            LocalBackend.await(() -> activity.findViewById(R.id.activityPushDetailCommentOptionsButton) != null);

            activity.findViewById(R.id.activityPushDetailCommentOptionsButton).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.activityPushDetailEditCommentMenuItem, 0);
            // getLatestDialog returns the last dialog shown, which here is the edit dialog opened
            // by the menu item.
            LocalBackend.await(() -> ShadowAlertDialog.getLatestDialog() != null);
            AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.dialogEditCommentCommentEditText)).setText("Muito bom");
            edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            LocalBackend.await(() -> backend.last("POST", "/places/comment/update") != null);
            // The snackbar text view exists only once the refusal has been handled, so its
            // presence is the signal to read its message.
            LocalBackend.await(() -> activity.findViewById(R.id.snackbar_text) != null);
            assertEquals(activity.getString(R.string.push_detail_activity_comment_edit_error_text),
                    ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        }
    }

    @Test
    public void startedWithTheIdAloneItShowsTheNameFromTheServerAndWithoutExtrasItCloses() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/places/42", 200, PLACE);
            backend.answer("GET", "/places/42/comments", 200, "[]");

            // This overload takes no name, so the upper-cased name in the view and in the action
            // bar title can only come from the place answer.
            Intent intent = PlaceActivity.getActivityIntent(Robolectric.buildActivity(Activity.class).get(), 42);
            PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class, intent).setup().get();
            TextView name = (TextView) activity.findViewById(R.id.name);
            LocalBackend.await(() -> "PADARIA".equals(name.getText().toString()));
            assertEquals("PADARIA", activity.getSupportActionBar().getTitle().toString());

            // As on a device, a screen that finishes in onCreate goes no further.
            assertTrue(Robolectric.buildActivity(PlaceActivity.class).create().get().isFinishing());
        }
    }
}
