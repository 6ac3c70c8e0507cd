/*
 * Holds one process-wide Volley request queue whose HTTP stack is built on OkHttp. It also stores
 * a memory cache size set to a quarter of the VM's maximum heap, in MB. init must run before
 * getRequestQueue or cancelAllRequestQueue. Until then the queue is null and the cache size is 0.
 */
package com.velnenix.tech.instrumentation.cloudconnector;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.OkHttpClient;
import com.velnenix.tech.instrumentation.log.DebugLog;

public class VolleyHelper {
    private static RequestQueue mQueue;
    private static final String TAG = "VolleyHelper";
    private static int cacheSize;

    protected VolleyHelper() {
    }

    public static void init(Context context) {
        cacheSize = calcMemoryCacheSize();

        mQueue = Volley.newRequestQueue(context, new OkHttpStack(new OkHttpClient()));
    }

    private static final int CACHE_VM_HEAP_PROPORTION = 4;

    private static int calcMemoryCacheSize() {
        // Converts the maximum heap from bytes to MB, truncating. For example, a 256 MB heap
        // divided by 4 gives 64.
        int maxMemory = ((int) (Runtime.getRuntime().maxMemory() / 1024 / 1024));
        DebugLog.w(TAG, "VM memory size = " + maxMemory + " MB");

        int bestCacheSize = maxMemory / CACHE_VM_HEAP_PROPORTION;
        DebugLog.w(TAG, "Best memory cache size = " + bestCacheSize + " MB");
        return bestCacheSize;
    }

    public static RequestQueue getRequestQueue() {
        return mQueue;
    }


    public static int getCacheSize() {
        return cacheSize;
    }

    /**
     * Cancels every request in the queue.
     */
    public static void cancelAllRequestQueue() {
        // The filter accepts every request, so everything in the queue is cancelled. If init has
        // not run, mQueue is null and this call throws NullPointerException.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
