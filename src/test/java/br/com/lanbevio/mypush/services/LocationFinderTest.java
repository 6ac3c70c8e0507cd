/*
 * Robolectric test that LocationFinder, once started, schedules an alarm. When that alarm fires,
 * the next location fix from the GPS provider is posted to LocalBackend as the stored user's
 * track. The test fires the alarm's PendingIntent by hand, simulates one fix, then waits on the
 * recorded request.
 */
package br.com.lanbevio.mypush.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.testing.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {

    @Test
    public void theAlarmSendsTheDevicesPositionAsTheUsersTrack() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            // The "*" segment matches any user id; the exact path is checked later with id 41.
            backend.answer("POST", "/users/*/track", 200, "\"ok\"");
            UserEntity user = new UserEntity();
            user.setId(41);
            user.setUserName("ana");
            user.setToken("token-ana");
            user.setLoggedIn(true);
            UserDbHelper.createOrUpdate(user);
            Application app = RuntimeEnvironment.getApplication();
            // Without these permissions and an enabled GPS provider, the service would have no fix
            // to report.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager locations = app.getSystemService(LocationManager.class);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

            Robolectric.buildService(LocationFinder.class).create().startCommand(0, 1);
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            // Sends the alarm's PendingIntent directly instead of waiting for its time; running
            // the looper delivers it.
            alarms.peekNextScheduledAlarm().operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-23.55);
            fix.setLongitude(-46.63);
            fix.setAccuracy(12f);
            // The fix is stamped with the current time before being handed to the location
            // listeners.
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);

            // The path carries the stored user's id, 41.
            LocalBackend.await(() -> backend.last("POST", "/users/41/track") != null);
            JSONObject body = new JSONObject(backend.last("POST", "/users/41/track").body);
            assertEquals(-23.55, body.getDouble("latitude"), 1e-9);
            assertEquals(-46.63, body.getDouble("longitude"), 1e-9);
            // The fix's accuracy of 12 m is sent as "radius".
            assertEquals(12.0, body.getDouble("radius"), 1e-9);
        }
    }
}
