package br.com.lanbevio.mypush.channel.controller;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import br.com.lanbevio.mypush.channel.adapter.DownloadReceiverAdapter;
import br.com.lanbevio.mypush.channel.model.DownloadService;

import java.io.File;
import java.util.HashMap;

/**
 * Manager files download and NotificationReceiver instances
 */
public class DownloadFileManager {
    /**
     * One adapter per pushId. Entries are never removed here; all access below goes through
     * synchronized methods.
     */
    public static HashMap<Long, DownloadReceiverAdapter> receiverAdapters = new HashMap<Long, DownloadReceiverAdapter>();

    /**
     * Create DownloadReceiverAdapter instance and insert it on HashMap
     *
     * @param context
     * @param pushId
     * @param adapter previous created adapter
     * @return DownloadReceiverAdapter
     */
    public static synchronized DownloadReceiverAdapter setReceiverAdapter(Context context, long pushId, DownloadReceiverAdapter adapter) {
        // The first adapter registered for a pushId wins. The passed adapter is then discarded
        // without a local path, so callers must use the returned instance.
        if (receiverAdapters.containsKey(pushId)) {
            return receiverAdapters.get(pushId);
        }
        adapter.setLocalPath(getLocalFilePath(context, pushId, adapter.getFileExtension()));
        receiverAdapters.put(pushId, adapter);
        return adapter;
    }

    /**
     * Get DownloadReceiverAdapter instance from HashMap
     *
     * @param pushId
     * @return DownloadReceiverAdapter instance
     */
    public static synchronized DownloadReceiverAdapter getReceiverAdapter(long pushId) {
        return receiverAdapters.containsKey(pushId) ? receiverAdapters.get(pushId) : null;
    }

    /**
     * Get next DownloadReceiverAdapter instance ready to be executed
     *
     * @return DownloadReceiverAdapter instance
     */
    public static synchronized DownloadReceiverAdapter getNext() {
        // Returns the first adapter in state 10. HashMap order is unspecified, so when several are
        // waiting, which one is picked is not defined.
        for (DownloadReceiverAdapter adapter : receiverAdapters.values()) {
            if (adapter.getCurrentState() == DownloadService.WAITING_DOWNLOAD) {
                return adapter;
            }
        }
        return null;
    }

    /**
     * Start file download
     *
     * @param context
     * @param pushId  - requires previous set DownloadReceiverAdapter instance on HashMap
     */
    public static synchronized void startDownload(Context context, long pushId) {
        DownloadReceiverAdapter receiver = receiverAdapters.get(pushId);
        if (receiver != null) {
            DownloadService.startDownload(context, receiver);
        }
    }

    /**
     * Stop current file download
     *
     * @param context
     * @param pushId  - requires previous set DownloadReceiverAdapter instance on HashMap
     */
    public static synchronized void stopDownload(Context context, long pushId) {
        DownloadReceiverAdapter receiver = receiverAdapters.get(pushId);
        if (receiver != null) {
            DownloadService.stopDownload(receiver);
        }
    }

    /**
     * Reset file download state
     *
     * @param context
     * @param pushId  - requires previous set DownloadReceiverAdapter instance on HashMap
     */
    public static synchronized void resetDownload(Context context, long pushId) {
        DownloadReceiverAdapter receiver = receiverAdapters.get(pushId);
        // Only states above 100 (such as 200, 210, 220) are reset to 0. Finished (100) and
        // in-progress states are left alone.
        if (receiver != null && receiver.getCurrentState() > DownloadService.DOWNLOAD_FINISHED) {
            receiver.send(DownloadService.INITIAL, null);
        }
    }

    /**
     * Build the local file path for a push download on external storage
     *
     * @param context
     * @param pushId
     * @param ext
     * @return local file path, or null if it can't be built
     */
    public static String getLocalFilePath(Context context, long pushId, String ext) {
        try {
            File SDCardRoot = new File(Environment.getExternalStorageDirectory(), "Mypush");

            // The directory is created only when storage reports "mounted". A failed mkdir is not
            // checked, and the path is still returned.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                if (!SDCardRoot.isDirectory()) {
                    SDCardRoot.mkdir();
                }
            }
            // Example: pushId 42 with ext "mp4" gives ".../Mypush/mypush42.mp4". A negative pushId
            // gives null.
            if (pushId >= 0 && SDCardRoot != null) {
                return SDCardRoot.getAbsoluteFile() + "/mypush" + pushId + "." + ext;
            }
        } catch (Exception e) {
            // Any exception while building the path also yields null.
            Log.e("DownloadVideoManager", "Unable to get video local path: " + e.getMessage());
        }
        return null;
    }
}
