/*
 * Robolectric tests of two ways a stored schedule runs its channel service against LocalBackend.
 * The first fires the refresh alarm scheduled by ScheduleService, then expects the due schedule
 * posted and marked as synced today, leaving nothing else to run today. The second sends
 * ScheduleBroadCastReceiver the schedule's database id and expects MyAlarmService to be started
 * and to post to the same service. Both tests use storeUserAndSchedule, which stores the logged-in
 * user and one schedule.
 */
package br.com.lanbevio.mypush.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.receiver.ScheduleBroadCastReceiver;
import br.com.lanbevio.mypush.schedule.ScheduleDbHelper;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class ScheduleServiceTest {

    /**
     * Channel 12, service 34 and user 41, the same ids given to the stored schedule and user.
     */
    private static final String SERVICE_PATH = "/channels/12/services/34/41";

    @Test
    public void theRefreshAlarmRunsTodaysDueScheduleAndStampsIt() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", SERVICE_PATH, 200, "{}");
            final ScheduleEntity schedule = storeUserAndSchedule();
            Application app = RuntimeEnvironment.getApplication();

            // Starting the service schedules the refresh alarm, which the next line fires directly
            // through its PendingIntent.
            Robolectric.buildService(ScheduleService.class).create().startCommand(0, 1);
            shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
            shadowOf(Looper.getMainLooper()).idle();

            // Waits until the stored schedule is stamped as synced today; reading it again by its
            // db id sees the stored state.
            LocalBackend.await(() -> ScheduleDbHelper.getScheduleByDbId(schedule.getDbId()).alreadySyncedToday());
            JSONObject body = new JSONObject(backend.last("POST", SERVICE_PATH).body);
            // "8h" is the value from the schedule's parameters string, sent as the first
            // parameter.
            assertEquals("8h", body.getJSONArray("parameters").getJSONObject(0).getString("value"));
            assertNull(ScheduleDbHelper.getNextScheduleToRunToday());
        }
    }

    @Test
    public void aSchedulesOwnAlarmRunsItsService() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            backend.answer("POST", SERVICE_PATH, 200, "{}");
            ScheduleEntity schedule = storeUserAndSchedule();
            Application app = RuntimeEnvironment.getApplication();

            // An explicit broadcast to the receiver, carrying the schedule's db id as "idRequest".
            app.sendBroadcast(new Intent(app, ScheduleBroadCastReceiver.class)
                    .putExtra("idRequest", schedule.getDbId()));
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric only records the service start made by the receiver, so the test builds
            // and starts MyAlarmService itself.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MyAlarmService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(MyAlarmService.class, started).create().startCommand(0, 1);

            LocalBackend.await(() -> backend.last("POST", SERVICE_PATH) != null);
            assertTrue(backend.last("POST", SERVICE_PATH).body.contains("\"serviceId\":34"));
        }
    }

    private static ScheduleEntity storeUserAndSchedule() {
        UserEntity user = new UserEntity();
        user.setId(41);
        user.setUserName("ana");
        user.setToken("token-ana");
        user.setLoggedIn(true);
        UserDbHelper.createOrUpdate(user);
        ScheduleEntity schedule = new ScheduleEntity();
        schedule.setChannelId(12);
        schedule.setServiceId(34);
        schedule.setUserId(41);
        schedule.setChannelName("Padaria");
        schedule.setServiceName("Pão");
        // The time is set to 00:00, and the refresh test expects the schedule to be due whenever
        // it runs.
        schedule.setHours(0);
        schedule.setMinutes(0);
        schedule.setParametersString("[{\"parameterId\":5,\"parameterName\":\"hora\",\"value\":\"8h\"}]");
        // The returned entity carries the db id that both tests use to find or trigger the
        // schedule.
        return ScheduleDbHelper.createIfNotExists(schedule);
    }
}
