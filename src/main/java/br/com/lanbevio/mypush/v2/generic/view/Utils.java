/*
 * Reports whether the device has a connected network, using the platform's connectivity service.
 */
package br.com.lanbevio.mypush.v2.generic.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnectInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated like having no active network, so the method returns false
        // instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
