/*
 * On each broadcast, this receiver registers a one-shot location request and returns. When a fix
 * arrives, it hands the fix to UserWebServiceHelper.sendUserLocation and unregisters the listener.
 * The manager and listener are kept in static fields, so a later broadcast, or any caller of
 * stopLocationListener, can cancel a request still pending from an earlier one. GPS is used when
 * it is enabled; otherwise the network provider is used.
 */
package br.com.lanbevio.mypush.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import br.com.lanbevio.mypush.account.UserWebServiceHelper;

/**
 * Fired by LocationFinder's alarm: asks once for the device's position and sends it to the server
 * as the user's track.
 */
public class ReceiverPositioningAlarm extends BroadcastReceiver {

    public static final String ACTION_REFRESH_SCHEDULE_ALARM = "br.com.lanbevio.mypush.services.ACTION_REFRESH_SCHEDULE_ALARM";

    private static LocationManager locationManager;
    private static LocationListener locationListener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Cancels any request left over from an earlier broadcast, so the static fields track at
        // most one registered listener at a time.
        stopLocationListener();
        // The application context is used because the listener runs after onReceive has returned,
        // when the receiver's own context is no longer valid.
        final Context appContext = context.getApplicationContext();
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                UserWebServiceHelper.sendUserLocation(appContext, location);
                stopLocationListener();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // The callback runs on the main looper. A single update delivers at most one fix, and
            // the callback also clears the static reference through stopLocationListener.
            locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission or no such provider: no position to send this time.
            locationListener = null;
        }
    }

    /**
     * Can be called with nothing pending. With a null manager or listener it only clears the
     * field.
     */
    public static void stopLocationListener() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
    }
}
