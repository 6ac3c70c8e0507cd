/*
 * Keeps a repeating wake-up alarm running that broadcasts the refresh action with SENDER set to 1.
 * onCreate builds the pending broadcast once, and each start command arms the alarm again.
 * Destroying the service cancels the alarm and stops the location listener through
 * ReceiverPositioningAlarm.
 */
package br.com.lanbevio.mypush.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class LocationFinder extends Service {

	private AlarmManager alarmManagerPositioning;
	public PendingIntent pendingIntentPositioning;

	@Override
	public void onCreate() {

		super.onCreate();

		this.alarmManagerPositioning = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intentToFire = new Intent("br.com.lanbevio.mypush.services.ACTION_REFRESH_SCHEDULE_ALARM");

		intentToFire.putExtra("SENDER", 1);

		this.pendingIntentPositioning = PendingIntent.getBroadcast(this, 0, intentToFire, 0);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);

		// Half an hour divided by six gives a 5-minute interval, which setInexactRepeating may
		// shift to batch it with other alarms.
		long interval = AlarmManager.INTERVAL_HALF_HOUR / 6;

		int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;

		try {

			long timetoRefresh = SystemClock.elapsedRealtime();
			this.alarmManagerPositioning.setInexactRepeating(alarmType, timetoRefresh, interval, this.pendingIntentPositioning);

		} catch (NumberFormatException ex) {

		} catch (Exception ex) {

		}

		// START_STICKY asks the system to recreate the service after it is killed. The intent is
		// not read here, so a restart with a null intent arms the alarm again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		this.alarmManagerPositioning.cancel(pendingIntentPositioning);

		ReceiverPositioningAlarm.stopLocationListener();

	}

}
