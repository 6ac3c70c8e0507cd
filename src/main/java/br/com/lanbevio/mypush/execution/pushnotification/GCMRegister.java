package br.com.lanbevio.mypush.execution.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ONLY Control logic for GCMRegister
 */

public class GCMRegister {

    private static final String TAG = "GCMRegister";

    /**
     * Substitute you own sender ID here. This is the project number you got
     * from the API Console.
     */
    static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Extra used on PUSH
     */
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Key of the registration id in the private preferences file named after this class.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    static GoogleCloudMessaging gcm;
    static Context context;

    SharedPreferences prefs;
    AtomicInteger msgId = new AtomicInteger();

    static String regid;

    /**
     * Failure counter for registerInBackground, reset whenever register has to fetch a new id.
     */
    private static int registerInBackgroundFailedCount = 0;

    /**
     * Register Push Notification
     * @param ctx
     */
    public static void register(Context ctx) {
        // All state here is static. Each register or unregister call replaces the context the
        // background tasks use.
        context = ctx;

        // Check device for Play Services APK.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);

            regid = getRegistrationId(context);

            // Registers only when no id is stored for the current app version. Otherwise the stored
            // id is reused as-is.
            if (regid.isEmpty()) {
                registerInBackgroundFailedCount = 0;
                registerInBackground();
            }

        } else {
            DebugLog.e(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Unregister Push Notification
     * @param ctx
     */
    public static void unregister(Context ctx) {
        context = ctx;

        // Check device for Play Services APK.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);

            unRegisterInBackground();
        } else {
            DebugLog.e(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private static boolean checkPlayServices() {
        // Any result other than SUCCESS counts as unavailable, and no resolution is offered.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there
     * is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        // A missing key comes back as the "" default, so callers get an empty string and never
        // null.
        if (registrationId.isEmpty()) {
            DebugLog.e(TAG, "Registration not found.");

            registrationId = "";
        }

        // An id stored by a different app version may no longer be valid, so register again.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            DebugLog.e(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        // unRegisterInBackground opens the same file by name, so both must keep using the class's
        // simple name.
        return context
                .getSharedPreferences(GCMRegister.class.getSimpleName(),
                        Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The app's own package is always installed, so a failure here is raised as a
            // RuntimeException.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private static void registerInBackground() {
        // The returned msg has no consumer, because no onPostExecute is defined.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging
                                .getInstance(context);
                    }
                    // Blocking network call, which is why it runs in doInBackground.
                    regid = gcm.register(SENDER_ID);

                    DebugLog.e("GCMRegister", "Push id:" + regid);

                    msg = "Device registered, registration ID=" + regid;

                    // Only logs the id.
                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (Exception ex) {
                    DebugLog.e(TAG, "GCM Exception:" + ex.getMessage());
                    msg = "Error :" + ex.getMessage();

                    // Retry up to three times.
                    registerInBackgroundFailedCount++;
                    // At most three attempts in all. The first and second failures each start a
                    // new task, and the third stops.
                    if (registerInBackgroundFailedCount < 3) {
                        registerInBackground();
                    }

                }
                return msg;
            }
        }.execute(null, null, null);
    }

    /**
     * Unregisters the application from GCM servers asynchronously.
     * <p>
     * Removes the stored registration ID from the application's
     * shared preferences.
     */
    private static void unRegisterInBackground() {
        //Removendo regid:
        SharedPreferences settings = context.getSharedPreferences(GCMRegister.class.getSimpleName(), Context.MODE_PRIVATE);

        // The stored id is removed synchronously before the server call. A later register asks for
        // a new id even if unregistering fails.
        settings.edit().remove(PROPERTY_REG_ID).commit();

        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging
                                .getInstance(context);
                    }
                    // Only IOException is handled here.
                    gcm.unregister();

                    msg = "Device unregistered";

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }

    /**
     * Logs the registration ID.
     */
    private static void sendRegistrationIdToBackend() {
        DebugLog.e("GCMRegister", regid);
    }

    /**
     * commit writes synchronously. Called only from the background task.
     */
    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        DebugLog.e("GCMRegister", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
}
