package br.com.lanbevio.mypush.events;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Reports each time the app comes to the foreground (an app-open event), with how long it was in
 * the background: the app is in the foreground while any of its activities is started.
 */
public class AppOpenEventListener implements Application.ActivityLifecycleCallbacks {

    private final Context mContext;

    private int mStartedActivities;

    /** When the last activity stopped (elapsed realtime); -1 before the first stop. */
    private long mBackgroundSince = -1;

    private AppOpenEventListener(Context context) {
        mContext = context;
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new AppOpenEventListener(application));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedActivities++ == 0) {
            long timeInBackground = mBackgroundSince < 0 ? 0 : SystemClock.elapsedRealtime() - mBackgroundSince;
            EventsWebServiceHelper.postForegroundEvent(mContext, timeInBackground);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStartedActivities > 0 && --mStartedActivities == 0) {
            mBackgroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
