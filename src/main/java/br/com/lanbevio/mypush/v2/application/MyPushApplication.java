/*
 * Sets up process-wide services at startup: after the XMPP base class runs, onCreate registers
 * crash reporting, prepares Volley with a reauthenticator, starts Google Analytics, and configures
 * Picasso and Universal Image Loader. The constructor stores the instance for getAppContext and
 * builds one low-priority cached thread pool, which runInBackgroundPool and Picasso share.
 * Analytics is configured as a task on that pool, so the static analytics and tracker fields stay
 * null until it runs.
 */
package br.com.lanbevio.mypush.v2.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.analytics.MyPushExceptionParse;
import br.com.lanbevio.mypush.events.AppOpenEventListener;
import br.com.lanbevio.mypush.execution.rest.auth.AuthenticatorManager;
import br.com.lanbevio.mypush.execution.rest.request.AuthenticatedTypedJsonRequest;
import br.com.lanbevio.mypush.services.LocationFinder;
import br.com.lanbevio.mypush.services.ScheduleService;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.velnenix.tech.instrumentation.log.DebugLog;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MyPushApplication extends XmppApplication {

    public int i = 1;
    private static final String PROPERTY_ID = "UA-00000000-0";
    /**
     * Written from a pool thread by configureGoogleAnalytics; null until that task runs, and
     * tracker also stays null if analytics or newTracker returns null.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    private static MyPushApplication instance;
    /**
     * Threads are created on demand and idle ones are reused; shared by runInBackgroundPool and
     * Picasso's executor.
     */
    private final ExecutorService backgroundExecutorPool;

    /**
     * Works only once the constructor has run, since that is the only place instance is set.
     */
    public static Context getAppContext() {
        return MyPushApplication.instance.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex file is loaded,
        // which onCreate would already do.
        MultiDex.install(this);
    }

    public MyPushApplication() {
        instance = this;

        this.backgroundExecutorPool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Every worker gets the same name and minimum priority, so pool work yields the
                // CPU to the UI thread.
                Thread result = new Thread(r, "Background pool executor service");
                result.setPriority(Thread.MIN_PRIORITY);
                return result;
            }
        });

    }

    /**
     * The wrapper logs any Exception with its tag, because the Future returned by submit is
     * dropped; Errors are not caught here.
     */
    public void runInBackgroundPool(final Runnable runnable, final String tag) {
        DebugLog.v("MyPushApplication", "Called to run in background pool: " + tag);
        this.backgroundExecutorPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    DebugLog.w("MyPushApplication", "Unable to run " + tag + " in background pool: ", e);
                }
            }
        });
    }

    @Override
    public void onCreate() {

        super.onCreate();

        Fabric.with(this, new Crashlytics());

        configureVolley();

        configureGoogleAnalytics();

        // Picasso.setSingletonInstance throws if the singleton already exists, so this must come
        // before any use of Picasso.
        initPicasso();

        initImageLoader(getApplicationContext());

        AppOpenEventListener.init(instance);

    }

    public void initLocationService() {
        // The preference defaults to true, so the location service starts unless the box was
        // stored as unchecked; the start is posted with a 10000 ms delay.
        if (getUserPreference(getString(R.string.key_check_box_location_status))) {
            runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    startService(new Intent(getBaseContext(), LocationFinder.class));
                }
            }, 10000L);
        }
    }

    /**
     * Starts ScheduleService on every call with no preference check; an already running service
     * just receives another start intent.
     */
    public void initScheduleService() {
        DebugLog.e("MyPushApplication", "startService Schedule");
        Intent intent = new Intent(getBaseContext(), ScheduleService.class);
        startService(intent);
    }

    private void initPicasso() {
        DebugLog.d("MyPushApplication", "Initilizing Picasso library");
        Picasso.setSingletonInstance(
                new Picasso.Builder(MyPushApplication.this)
                        .executor(this.backgroundExecutorPool)
                        .build());
    }

    private void initImageLoader(Context context) {
        DebugLog.d("MyPushApplication", "Initilizing Image Loader library");
        // Workers run at minimum priority, the memory cache keeps one size per image, disk cache
        // files are named by MD5 hash, and tasks run first in, first out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.MIN_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void configureVolley() {
        DebugLog.d("MyPushApplication", "Initilizing Volley library");

        VolleyHelper.init(MyPushApplication.this);

        // Fazendo o AuthenticatedTypedJsonRequest obter novas credenciais de acesso
        // caso as atuais estejam inválidas
        AuthenticatedTypedJsonRequest.setReauthenticator(AuthenticatorManager.getInstance());

    }

    private void configureGoogleAnalytics() {
        DebugLog.dStart("MyPushApplication", "GAStart", "Initilizing Google Analytics library");
        runInBackgroundPool(new Runnable() {

            @Override
            public void run() {
                analytics = GoogleAnalytics.getInstance(MyPushApplication.this);
                if (analytics != null) {

                    // Queued hits are sent every 1800 seconds, that is every 30 minutes.
                    analytics.setLocalDispatchPeriod(1800);

                    tracker = analytics.newTracker(PROPERTY_ID);
                    if (tracker != null) {
                        tracker.enableAutoActivityTracking(true);

                        // The reporter wraps whatever default handler is set when this task runs,
                        // so an uncaught exception goes to analytics and is then passed on to that
                        // handler.
                        ExceptionReporter myHandler = new ExceptionReporter(
                                tracker, // Currently used Tracker.
                                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                                MyPushApplication.this); // Context of the application.

                        MyPushExceptionParse defaultParse = new MyPushExceptionParse(MyPushApplication.this, null);
                        myHandler.setExceptionParser(defaultParse);

                        Thread.setDefaultUncaughtExceptionHandler(myHandler);
                    }
                }
            }
        }, "MyPushApplication.configureGoogleAnalytics");
        DebugLog.dEnd("MyPushApplication", "GAStart", "Google Analytics initialized");
    }

    private boolean getUserPreference(String key) {
        SharedPreferences prefs = SharedPreferencesHelper.getDefaultSharedPreferences(this);
        // A key that was never written reads as true.
        return prefs.getBoolean(key, true);
    }
}
