/*
 * Restarts LocationFinder whenever any broadcast reaches this receiver; the intent's action and
 * extras are ignored.
 */
package br.com.lanbevio.mypush.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationFindRestart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, LocationFinder.class);
        context.startService(serviceIntent);
    }

}
