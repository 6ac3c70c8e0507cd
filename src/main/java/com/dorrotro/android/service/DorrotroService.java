package com.dorrotro.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.connection.ConnectionManager;

/**
 * Keeps the process, and with it the connections of the enabled accounts, alive while it runs.
 */
public class DorrotroService extends Service {

    public static Intent createIntent(Context context) {
        return new Intent(context, DorrotroService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Application.getInstance().isInitialized())
            ConnectionManager.getInstance().updateConnections();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
