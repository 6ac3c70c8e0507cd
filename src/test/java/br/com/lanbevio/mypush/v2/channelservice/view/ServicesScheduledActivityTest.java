/*
 * Robolectric tests of scheduling a service from ParameterPushActivity and of the schedule list
 * and edit screens, all against canned LocalBackend replies. SERVICE is the service reply.
 * SCHEDULED is a one-item list (schedule 300, 09:30, CPF 111) returned by the schedule endpoints.
 * The first test chains service screen, list and edit, and ends by checking that the device's copy
 * survives a failing server. The other two check a failed schedule and swipe-to-delete with undo.
 * pickTime answers the time dialog, while swipe and clickUndo drive the list with touch events and
 * the popup bar's button.
 */
package br.com.lanbevio.mypush.v2.channelservice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;

@RunWith(RobolectricTestRunner.class)
public class ServicesScheduledActivityTest {

    /**
     * Service 11 in channel 5 has one parameter, CPF, and its id 21 is the parameterId used in
     * SCHEDULED.
     */
    private static final String SERVICE = "{\"channelName\":\"Clube\",\"service\":{\"id\":11,\"channelId\":5,"
            + "\"name\":\"Segunda via\",\"type\":0,\"parameters\":[{\"id\":21,\"name\":\"CPF\"}]}}";
    /**
     * parameterValues is a JSON array held as a string inside the JSON, hence the double escaping.
     * The same text answers the create and list calls, and with replaced values the update.
     */
    private static final String SCHEDULED = "[{\"id\":300,\"userId\":7,\"channelId\":5,\"channelServiceId\":11,"
            + "\"parameterValues\":\"[{\\\"parameterId\\\":21,\\\"parameterName\\\":\\\"CPF\\\",\\\"value\\\":\\\"111\\\"}]\","
            + "\"scheduledHour\":9,\"scheduledMinute\":30,\"channelName\":\"Clube\",\"channelServiceName\":\"Segunda via\"}]";

    /** The signed-in user as the app's login leaves it (credentials, token, then the profile id), with no schedules kept. */
    private static void logIn() {
        UserEntity user = UserDbHelper.createOrUpdateCredentials("ana", "secret", "token-1");
        user.setId(7);
        user.setFirstName("Ana");
        UserDbHelper.createOrUpdate(user);
        // Emptying the local schedule table keeps the list counts and the final assertNull free of
        // rows kept by other tests.
        ScheduleDbHelper.deleteAllRows();
    }

    /**
     * Takes the layout as an argument, so the same lookup serves the service screen's parameters
     * and the edit screen's servicesSchedulesEditParameters.
     */
    private static EditText field(LinearLayout parameters, String hint) {
        for (int i = 0; i < parameters.getChildCount(); i++) {
            View child = parameters.getChildAt(i);
            if (child instanceof EditText && hint.equals(String.valueOf(((EditText) child).getHint()))) {
                return (EditText) child;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    private static void pickTime(int hour, int minute) {
        // The latest dialog must be the TimePickerDialog the preceding click opened, or the cast
        // fails. Idling the main looper after OK lets the time-set callback and the work it posts
        // run before the caller goes on.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void schedulesAServiceThenListsAndEditsIt() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/channels/5/services/11", 200, SERVICE);
            backend.answer("POST", "/apps/user/schedule/new", 200, SCHEDULED);
            backend.answer("GET", "/apps/user/schedule", 200, SCHEDULED);
            // The update reply replaces 111 with 222 and minute 30 with 45 as plain text. It
            // matches the edit the test makes below.
            backend.answer("POST", "/apps/user/schedule/update", 200, SCHEDULED.replace("111", "222").replace("Minute\":30", "Minute\":45"));

            // schedule it from the service screen
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParameterPushActivity.class)
                    .putExtra("ServiceID", 11L).putExtra("ServiceName", "Segunda via").putExtra("ChannelID", 5L);
            ParameterPushActivity service = Robolectric.buildActivity(ParameterPushActivity.class, intent).setup().get();
            LocalBackend.await(() -> service.findViewById(R.id.parameters) != null);
            field((LinearLayout) service.findViewById(R.id.parameters), "CPF").setText("111");
            // The schedule button opens the time picker. The chosen 9:30 shows up as scheduledHour
            // 9 and scheduledMinute 30.
            service.findViewById(R.id.scheduleButton).performClick();
            pickTime(9, 30);
            LocalBackend.await(() -> backend.last("POST", "/apps/user/schedule/new") != null);
            // The new-schedule body is a JSON array with one element, not a single object.
            JSONObject sent = new JSONArray(backend.last("POST", "/apps/user/schedule/new").body).getJSONObject(0);
            assertEquals(7, sent.getLong("userId"));
            assertEquals(5, sent.getLong("channelId"));
            assertEquals(11, sent.getLong("channelServiceId"));
            assertEquals(9, sent.getLong("scheduledHour"));
            assertEquals(30, sent.getLong("scheduledMinute"));
            assertEquals("111", new JSONArray(sent.getString("parameterValues")).getJSONObject(0).getString("value"));
            LocalBackend.await(service::isFinishing);
            assertEquals(ChannelActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
            // The reply's schedule id 300 is stored on the device, where getScheduleByScheduledId
            // finds it.
            assertEquals(300, ScheduleDbHelper.getScheduleByScheduledId(300).getScheduleId());

            // the list shows it
            ServicesScheduledActivity list = Robolectric.buildActivity(ServicesScheduledActivity.class).setup().get();
            ListView rows = (ListView) list.findViewById(R.id.activityServicesScheduledListView);
            // The await needs both the GET and one adapter row, because the list fills only after
            // the reply.
            LocalBackend.await(() -> backend.last("GET", "/apps/user/schedule") != null && rows.getAdapter().getCount() == 1);
            View row = rows.getAdapter().getView(0, null, rows);
            assertEquals("Segunda via", ((TextView) row.findViewById(R.id.servicesSchedulesServiceName)).getText().toString());
            // The fields line joins each parameter's name and value with " : ", giving "CPF : 111"
            // from SCHEDULED.
            assertEquals("CPF : 111", ((TextView) row.findViewById(R.id.servicesSchedulesServiceFields)).getText().toString());

            // a tap opens it for editing; the new value and time go to the server
            rows.performItemClick(row, 0, 0);
            // Robolectric records the intent the row click started but does not launch it, so the
            // edit screen is built from that intent by hand.
            Intent toEdit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ServicesScheduledEditActivity.class.getName(), toEdit.getComponent().getClassName());
            ServicesScheduledEditActivity edit = Robolectric.buildActivity(ServicesScheduledEditActivity.class, toEdit).setup().get();
            LinearLayout parameters = (LinearLayout) edit.findViewById(R.id.servicesSchedulesEditParameters);
            // Four children are awaited, and the time field sits at index 3. Clicking it opens the
            // time picker, and the choice is written back zero-padded, so 9 and 45 read "09:45".
            LocalBackend.await(() -> parameters.getChildCount() == 4);
            EditText cpf = field(parameters, "CPF");
            assertEquals("111", cpf.getText().toString());
            cpf.setText("222");
            parameters.getChildAt(3).performClick();
            pickTime(9, 45);
            assertEquals("09:45", ((EditText) parameters.getChildAt(3)).getText().toString());
            // From here on the list's GET fails with 500, so what the lists show afterwards cannot
            // come from a fresh server reply.
            backend.answer("GET", "/apps/user/schedule", 500, "{}");
            edit.findViewById(R.id.servicesSchedulesEditButtonSave).performClick();

            LocalBackend.await(() -> backend.last("POST", "/apps/user/schedule/update") != null);
            JSONObject update = new JSONArray(backend.last("POST", "/apps/user/schedule/update").body).getJSONObject(0);
            // The update is sent as a one-element array. It carries schedule 300 as "id", with the
            // new hour, minute and value.
            assertEquals(300, update.getLong("id"));
            assertEquals(9, update.getInt("scheduledHour"));
            assertEquals(45, update.getInt("scheduledMinute"));
            assertEquals("222", new JSONArray(update.getString("parameterValues")).getJSONObject(0).getString("value"));
            LocalBackend.await(edit::isFinishing);
            LocalBackend.await(() -> "CPF : 222".equals(((TextView) rows.getAdapter().getView(0, null, rows)
                    .findViewById(R.id.servicesSchedulesServiceFields)).getText().toString()));

            // opened again while the server fails, the list shows what the device kept of the edit
            ServicesScheduledActivity again = Robolectric.buildActivity(ServicesScheduledActivity.class).setup().get();
            ListView kept = (ListView) again.findViewById(R.id.activityServicesScheduledListView);
            View keptRow = kept.getAdapter().getView(0, null, kept);
            assertEquals("Segunda via", ((TextView) keptRow.findViewById(R.id.servicesSchedulesServiceName)).getText().toString());
            assertEquals("CPF : 222", ((TextView) keptRow.findViewById(R.id.servicesSchedulesServiceFields)).getText().toString());
            // The when line is services_scheduled_when, a space, the time as HH:mm and a trailing
            // H.
            assertEquals(again.getString(R.string.services_scheduled_when) + " 09:45H",
                    ((TextView) keptRow.findViewById(R.id.servicesSchedulesWhen)).getText().toString());
        }
    }

    @Test
    public void aFailedScheduleIsReportedAndLeavesNoProgressOnScreen() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/channels/5/services/11", 200, SERVICE);
            backend.answer("POST", "/apps/user/schedule/new", 500, "{}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParameterPushActivity.class)
                    .putExtra("ServiceID", 11L).putExtra("ServiceName", "Segunda via").putExtra("ChannelID", 5L);
            ParameterPushActivity service = Robolectric.buildActivity(ParameterPushActivity.class, intent).setup().get();
            LocalBackend.await(() -> service.findViewById(R.id.parameters) != null);
            field((LinearLayout) service.findViewById(R.id.parameters), "CPF").setText("111");
            service.findViewById(R.id.scheduleButton).performClick();
            pickTime(9, 30);

            String expected = service.getString(R.string.default_error);
            LocalBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && expected.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            // Besides the default_error alert, no ProgressDialog among those shown may still be
            // showing, so the failure path has to dismiss the progress it opened.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        }
    }

    @Test
    public void aSwipedScheduleComesBackOnUndoAndIsDeletedOnlyWhenTheUndoLapses() throws Exception {
        logIn();
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("GET", "/apps/user/schedule", 200, SCHEDULED);
            backend.answer("POST", "/apps/user/schedule/delete", 200, "true");
            ServicesScheduledActivity list = Robolectric.buildActivity(ServicesScheduledActivity.class).setup().get();
            ListView rows = (ListView) list.findViewById(R.id.activityServicesScheduledListView);
            // A laid-out child is awaited too, because swipe reads the first child view's position
            // and size.
            LocalBackend.await(() -> rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);

            swipe(rows);
            // The swipe takes the row out of the adapter at once, but the delete request is held
            // back while the undo bar is up.
            assertEquals(0, rows.getAdapter().getCount());
            clickUndo();
            assertEquals(1, rows.getAdapter().getCount());
            // Undo puts the row back and no delete request has been sent.
            assertNull(backend.last("POST", "/apps/user/schedule/delete"));

            // After undo, the row must be laid out again before the second swipe can find it.
            LocalBackend.await(() -> rows.getChildCount() == 1);
            swipe(rows);
            assertEquals(0, rows.getAdapter().getCount());
            // Advancing the main looper six seconds lets the undo time lapse in this test, and
            // only then is the delete sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            LocalBackend.await(() -> backend.last("POST", "/apps/user/schedule/delete") != null);
            // The delete body is a JSON array of schedule ids, here [300]. The device's copy is
            // removed as well.
            assertEquals(300, new JSONArray(backend.last("POST", "/apps/user/schedule/delete").body).getLong(0));
            assertNull(ScheduleDbHelper.getScheduleByScheduledId(300));
        }
    }

    /** Drags the first row sideways across the list, as a finger does. */
    private static void swipe(ListView rows) {
        // The gesture runs at the row's vertical centre, from x=5 through x=60 to 5 pixels short
        // of the row's right edge, with events 10 ms apart. For a 400-pixel row it ends at x=395,
        // where the ACTION_UP is sent.
        View row = rows.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, row.getWidth() - 5, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, row.getWidth() - 5, y, 0));
    }

    /** Presses the undo bar's button. */
    private static void clickUndo() {
        // The latest PopupWindow is taken as the undo bar, whose content is a LinearLayout with
        // the undo button as its second child.
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) bar.getContentView()).getChildAt(1).performClick();
    }
}
