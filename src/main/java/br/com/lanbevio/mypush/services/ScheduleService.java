/*
 * Fires the schedule refresh broadcast once a minute while the service runs. onCreate builds a
 * pending broadcast that carries ScheduleReceiver's refresh action and the positioning sender
 * code. onStartCommand arms a repeating alarm with it, and onDestroy cancels that alarm.
 */
package br.com.lanbevio.mypush.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.Calendar;

public class ScheduleService extends Service {

	private static final int MIN_TIME_REQUEST = 60 * 1000;
	
	private static final int SERVICE_ID = 1;

    private static AlarmManager alarmManagerPositioning;
    public PendingIntent pendingIntentPositioning;
  
    
    @Override
	public void onCreate() {
		
		super.onCreate();

		DebugLog.e("ScheduleService","onCreate");
		
		alarmManagerPositioning = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		
		Intent intentToFire = new Intent(ScheduleReceiver.ACTION_REFRESH_SCHEDULES);
		
		intentToFire.putExtra(ScheduleReceiver.COMMAND, ScheduleReceiver.SENDER_SRV_POSITIONING);
		
		// The request code SERVICE_ID keeps this pending intent apart from others for the same
		// action, and onDestroy cancels through this same object.
		pendingIntentPositioning = PendingIntent.getBroadcast(this, SERVICE_ID, intentToFire, 0);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) 
	{
		super.onStartCommand(intent, flags, startId);

		DebugLog.e("ScheduleService","onStartCommand");
		
		// Calling setRepeating again with the same PendingIntent replaces the existing alarm, so
		// repeated start commands do not stack alarms. An RTC alarm does not wake the device.
		Calendar cal = Calendar.getInstance();
		
		/* Repeats every minute, starting now. */
		alarmManagerPositioning.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), MIN_TIME_REQUEST , pendingIntentPositioning);
		
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() 
	{
		alarmManagerPositioning.cancel(pendingIntentPositioning);
		super.onDestroy();
	}

}
