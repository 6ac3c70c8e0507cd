package br.com.lanbevio.mypush.application;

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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Main class. This class is created when user opens the app
 * <p>
 * We should use this class as a static class, only to store application custom settings.
 * </p>
 * 
 */

public class MyPushApplicationOld extends XmppApplication {

    public int i = 1;
    
    /**
     * Assigned in the constructor, so getAppContext works only once the application object exists.
     */
    private static MyPushApplicationOld instance;
    private final ExecutorService backgroundExecutorPool;

    public MyPushApplicationOld() {

        instance = this;

        // Cached pool: threads are created on demand and idle ones reused, with no upper bound. It
        // is shared by Picasso and runInBackgroundPool; minimum priority keeps this work from
        // competing with the UI thread.
        this.backgroundExecutorPool = Executors.newCachedThreadPool(new ThreadFactory()  {

            public Thread newThread(Runnable runnable) {

                Thread thread = new Thread(runnable, "Background pool executor service");
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;

            }

        });

    }

    /**
     * Application wide context
     */
    public static Context getAppContext() {

        return instance.getApplicationContext();

    }
    
    @Override
    protected void attachBaseContext(Context base) {
        
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs and before any class from a
        // secondary dex is loaded.
        MultiDex.install(this);
    
    }

     /**
     * Submit a task to be run in a background thread
     * 
     * @param runnable Task to execute
     * @param tag What will be executed in background thread
     */

    public void runInBackgroundPool(final Runnable runnable, final String tag) {

        DebugLog.v("MyPushApplication", "Called to run in background pool: " + tag);

        // With submit, an exception would only be held in the discarded Future; catching it here
        // writes it to the log together with its tag. Errors are not caught.
        this.backgroundExecutorPool.submit(new Runnable() {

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
        
        configureVolley();
        configureGoogleAnalytics();
        
        // Picasso.setSingletonInstance must run before any Picasso.with call, or it throws. It
        // relies on the pool created in the constructor.
        initPicasso();
        initImageLoader(getApplicationContext());

        AppOpenEventListener.init(instance);
    }

    /**
     * Starts the LocationFinder service, if the user enabled location in the preferences
     */
    public void initLocationService() {
        //sets location status on or off depending on user preference
        if (getUserPreference(this.getString(R.string.key_check_box_location_status))) {
        	// Runs only when the preference is true, which is also the result when it was never
        	// set. The service is started on the UI thread after 10000 ms.
        	this.runOnUiThreadDelay(new Runnable() {
				@Override
				public void run() {
					startService(new Intent(getBaseContext(), LocationFinder.class));
				}
			}, 1000 * 10); // servico de localizacao so deve ser iniciado apenas apos 10 segundos
        }
        
    }

    /**
     * Starts the ScheduleService
     */
    public void initScheduleService() {
    	//sets schedule service on
      this.runOnUiThreadDelay(new Runnable() {
				@Override
				public void run() {
					startService(new Intent(getBaseContext(), ScheduleService.class));
				}
			}, 1000 * 10); // servico de agendamento so deve ser iniciado apenas apos 10 segundos
    	
    }

    /**
     * Initialize Picasso library
     */
    private void initPicasso() {

        DebugLog.d("MyPushApplication", "Initilizing Picasso library");

        // Implements Picasso to serve as cache for application images
        Picasso.setSingletonInstance(new Picasso.Builder(this).executor(backgroundExecutorPool).build());

    }

    /**
     * Initialize Universal Image Loader to features that Picasso does not support
     * 
     * @param context
     */
    private void initImageLoader(Context context) {
    	
        DebugLog.d("MyPushApplication", "Initilizing Image Loader library");

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.MIN_PRIORITY).
                denyCacheImageMultipleSizesInMemory().

                diskCacheFileNameGenerator(new Md5FileNameGenerator()).

                tasksProcessingOrder(QueueProcessingType.FIFO).build();
        // ImageLoader must be initialised before any display call. This setup uses minimum thread
        // priority, one cached size per image in memory, MD5 disk file names and FIFO task order.
        ImageLoader.getInstance().init(config);

    }

    /**
     * Initialize Volley library
     */
    public void configureVolley() {

        DebugLog.d("MyPushApplication", "Initilizing Volley library");

        VolleyHelper.init(this);
        // Set after Volley is initialised, so authenticated requests can renew credentials through
        // the authenticator.
        AuthenticatedTypedJsonRequest.setReauthenticator(AuthenticatorManager.getInstance());
    }

    /**
     * **** Google Analytics ******
     * 
     * Initialize Google Analytics library Tracking ID is stored in unique String called PROPERTY_ID
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Analytics property passed to newTracker.
     */
    private final static String PROPERTY_ID = "UA-00000000-0";

    private void configureGoogleAnalytics() {

        DebugLog.dStart("MyPushApplication", "GAStart", "Initilizing Google Analytics library");

        // Runs on the background pool, so analytics and tracker can still be null after onCreate
        // returns. The dEnd log below marks when the task was queued, not when it finished.
        runInBackgroundPool(new Runnable() {

            public void run() {

                MyPushApplicationOld.analytics = GoogleAnalytics.getInstance(MyPushApplicationOld.this); // Criando o analytics

                if (MyPushApplicationOld.analytics != null) {

                    // Period is in seconds: 1800 s means stored hits are dispatched every 30
                    // minutes.
                    MyPushApplicationOld.analytics.setLocalDispatchPeriod(1800);
                    MyPushApplicationOld.tracker = MyPushApplicationOld.analytics.newTracker(PROPERTY_ID);

                    if (MyPushApplicationOld.tracker != null) {

                        MyPushApplicationOld.tracker.enableAutoActivityTracking(true);
                        // Wraps the previous default handler, so a crash is reported and then
                        // still passed on to that handler.
                        ExceptionReporter myHandler = new ExceptionReporter(tracker,
                                Thread.getDefaultUncaughtExceptionHandler(), MyPushApplicationOld.this);
                        MyPushExceptionParse defaultParse = new MyPushExceptionParse(MyPushApplicationOld.this, null);
                        myHandler.setExceptionParser(defaultParse);
                        Thread.setDefaultUncaughtExceptionHandler(myHandler);

                    }

                }

            }

        }, "MyPushApplication.configureGoogleAnalytics");

        DebugLog.dEnd("MyPushApplication", "GAStart", "Google Analytics initialized");

    }

    /**
     * Returns boolean preference stored in local preferences
     * 
     * @param tag Preference tag that wants to known
     * @return The stored boolean value, true when it is not set
     */
    private boolean getUserPreference(String tag) {

        SharedPreferences sp = SharedPreferencesHelper.getDefaultSharedPreferences(this);
        // A missing key reads as true, so features default to enabled.
        return sp.getBoolean(tag, true);

    }

}
