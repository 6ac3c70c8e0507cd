/*
 * Forwards an alarm broadcast to MyAlarmService, copying the long "idRequest" extra onto the
 * service intent. A broadcast that carries no extras returns before any service is started.
 */
package br.com.lanbevio.mypush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.lanbevio.mypush.services.MyAlarmService;

public class ScheduleBroadCastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent =  new Intent(context, MyAlarmService.class);
		try {
			if (intent == null | intent.getExtras() == null)
				return;
			else
				serviceIntent.putExtra("idRequest", intent.getExtras().getLong("idRequest"));
		} catch (Error e) {
		}
		context.startService(serviceIntent);
	}
	
}
