package com.dorrotro.android.data;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base application of the chat layer: holds the managers, the UI listeners registered by type,
 * the UI thread handler and the background executor. Managers are loaded on the background
 * thread after onCreate; each OnLoadListener among them gets onLoad there.
 */
public class Application extends android.app.Application {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /**
     * The chat layer's own managers and tables, loaded by name when the application starts. Managers of the
     * app register themselves with addManager when their class is first used.
     */
    private static final String[] MANAGERS = {
            "com.dorrotro.android.data.SettingsManager",
            "com.dorrotro.android.data.account.AccountManager",
            "com.dorrotro.android.data.connection.ConnectionManager",
            "com.dorrotro.android.data.roster.RosterManager",
            "com.dorrotro.android.data.message.MessageManager",
            "com.dorrotro.android.data.message.ReceiptManager",
            "com.dorrotro.android.data.message.chat.ChatManager",
            "com.dorrotro.android.data.extension.cs.ChatStateManager",
            "com.dorrotro.android.data.extension.archive.MessageArchiveManager",
            "com.dorrotro.android.data.notification.NotificationManager",
            "com.dorrotro.android.data.message.AttachManager",
            "com.dorrotro.android.data.message.silenced.SilencedTable",
    };

    private static Application instance;

    /**
     * Static like the managers themselves, which register once per process when their class
     * loads.
     */
    private static final List<Object> managers = new ArrayList<Object>();
    private final Map<Class<? extends BaseUIListener>, Collection<? extends BaseUIListener>> uiListeners =
            new HashMap<Class<? extends BaseUIListener>, Collection<? extends BaseUIListener>>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private volatile boolean initialized;
    private volatile boolean closing;
    /**
     * Set, under the managers lock, once the background load has taken its list of managers.
     */
    private boolean managersLoaded;

    public Application() {
        instance = this;
    }

    public static Application getInstance() {
        if (instance == null)
            throw new IllegalStateException("Application not created");
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (String name : MANAGERS) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Collection<OnLoadListener> loadListeners;
                synchronized (managers) {
                    loadListeners = getManagers(OnLoadListener.class);
                    managersLoaded = true;
                }
                for (OnLoadListener listener : loadListeners)
                    listener.onLoad();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initialized = true;
                        for (OnInitializedListener listener : getManagers(OnInitializedListener.class))
                            listener.onInitialized();
                    }
                });
            }
        });
    }

    @Override
    public void onTerminate() {
        closing = true;
        for (OnCloseListener listener : getManagers(OnCloseListener.class))
            listener.onClose();
        backgroundExecutor.shutdown();
        super.onTerminate();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isClosing() {
        return closing;
    }

    /**
     * A manager added after the load has taken its list is loaded in the background.
     */
    public void addManager(final Object manager) {
        boolean loaded;
        synchronized (managers) {
            managers.add(manager);
            loaded = managersLoaded;
        }
        if (loaded && manager instanceof OnLoadListener) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    ((OnLoadListener) manager).onLoad();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Collection<T> getManagers(Class<T> cls) {
        List<T> result = new ArrayList<T>();
        synchronized (managers) {
            for (Object manager : managers)
                if (cls.isInstance(manager))
                    result.add((T) manager);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseUIListener> Collection<T> getOrCreateUIListeners(Class<T> cls) {
        Collection<T> collection = (Collection<T>) uiListeners.get(cls);
        if (collection == null) {
            collection = new ArrayList<T>();
            uiListeners.put(cls, collection);
        }
        return collection;
    }

    /**
     * Call from the UI thread only.
     */
    public <T extends BaseUIListener> void addUIListener(Class<T> cls, T listener) {
        getOrCreateUIListeners(cls).add(listener);
    }

    public <T extends BaseUIListener> void removeUIListener(Class<T> cls, T listener) {
        getOrCreateUIListeners(cls).remove(listener);
    }

    /**
     * A copy, so listeners may unregister while being called.
     */
    public <T extends BaseUIListener> Collection<T> getUIListeners(Class<T> cls) {
        return Collections.unmodifiableCollection(new ArrayList<T>(getOrCreateUIListeners(cls)));
    }

    public void runInBackground(final Runnable runnable) {
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    LogManager.exception(runnable, e);
                }
            }
        });
    }

    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
