package com.dorrotro.android.data.extension.file;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dorrotro.android.data.message.AttachManager;
import com.dorrotro.android.data.message.MessageItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Class for managing chat media file download/uploading.
 * Manages chat media file operations, inlcluding asyncronous downloading, uploading and notifying listeners.
 *
 */
public class ChatMediaManager implements DownloadChatMediaTask.DownloadChatMediaListener,
        UploadChatMediaTask.UploadChatMediaListener {


    private static final String TAG = "ChatMediaManager";

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final ChatMediaManager instance = new ChatMediaManager();



    /**
     * Keyed by remote URL. An entry lives from the request until onResult, which is what
     * isDownloading reports and what stops a second task for the same URL.
     */
    private Map< String, DownloadChatMediaTask > downloads = new LinkedHashMap < String, DownloadChatMediaTask >();
    private Map< String, UploadChatMediaTask > uploads = new LinkedHashMap < String, UploadChatMediaTask >();

    /**
     * Every message that asked for the same URL; all of them receive the file when the single task
     * for that URL succeeds.
     */
    private Map< String, ArrayList < MessageItem > > downloadMessageItems = new HashMap < String, ArrayList < MessageItem > > ();
    private Map< String, ArrayList < MessageItem > > uploadMessageItems = new HashMap < String, ArrayList < MessageItem > > ();


    /**
     * Listeners are held weakly so registering does not keep them alive; cleared references are
     * pruned while notifying.
     */
    private Map<String, ConcurrentLinkedQueue<WeakReference<ChatMediaLoadListener>>> listeners = new ConcurrentHashMap<String, ConcurrentLinkedQueue<WeakReference<ChatMediaLoadListener>>>();

    /**
     * Public and non-final, so replacing it changes how every later upload and download task is
     * built.
     */
    public static ChatMediaServerTaskFactory chatMediaTaskFactory = new ChatMediaServerTaskFactory();

    /**
     * @return instance of type ChatMediaManager.
     */
    public static ChatMediaManager getInstance() {
        return instance;
    }

    /**
     * Constructor for ChatMediaManager.
     */
    private ChatMediaManager() {
    }

    /**
     * @param url
     * @return true if the URL is in process of downloading,
     * false otherwise. Progress is reported through
     * ChatMediaLoadListener, added with registerListener
     * function.
     */
    public boolean isDownloading(String url) {
        return downloads.containsKey(url);
    }


    /**
     * @param localUri
     * @return true if the local URI file is in process of uploading,
     * false otherwise. Progress is reported through
     * ChatMediaLoadListener, added with registerListener
     * function.
     */
    public boolean isUploading(String localUri) {
        return uploads.containsKey(localUri);
    }

    /**
     * A method for managing downloading of chat media files.
     * A number of listeners can be added for receiving an information from
     * a certain download task. The class guaranteed, that the only one
     * task with the identical URL can be executed.
     *
     * @param message
     *            The object contains all parameters for downloading.
     */
    @SuppressLint("NewApi")
    public void requestToDownload(MessageItem message) {

        final String url = message.getRemoteUri();

        // A null or empty URL is ignored entirely; the message is not recorded.
        if (!TextUtils.isEmpty(url)){

            if (!downloadMessageItems.containsKey(url)) {
                downloadMessageItems.put(url, new ArrayList<MessageItem>());
            }

            // The message is recorded before the duplicate check, so a repeat request for a URL
            // already in progress joins the running task.
            if (!downloadMessageItems.get(url).contains(message)) {
                downloadMessageItems.get(url).add(message);
            }

            if (!downloads.containsKey(url)){

                File localFile;
                // Without both a file name and a MIME type, a random file name is used.
                if (!TextUtils.isEmpty(message.getFileName()) && !TextUtils.isEmpty(message.getMimeType())){
                    localFile = AttachManager.getInstance().getFile(message.getFileName(), message.getMimeType(), false);
                } else {
                    localFile = AttachManager.getInstance().getRandonFile(message.getMimeType(), false);
                }

                File previewFile = null;
                String currentPreviewUri = message.getPreviewUri();
                if (!TextUtils.isEmpty(currentPreviewUri)){

                   String extension = "";
                    // For a preview URI ending in "thumb.jpg" the extension is "jpg", and a file
                    // name "a.png" gives "a.png.jpg". With no dot in the last path segment, or a
                    // trailing dot, the extension is empty and the name ends in ".".
                    String lastSegment = Uri.parse(currentPreviewUri).getLastPathSegment();
                    if (lastSegment != null && lastSegment.contains(".") && !lastSegment.endsWith(".")){
                        //Take the extension of the preview from its URI
                        extension = lastSegment.substring(lastSegment.lastIndexOf(".")+1);
                    }
                    String previewBase = TextUtils.isEmpty(message.getFileName()) ? localFile.getName() : message.getFileName();
                    previewFile = AttachManager.getInstance().getFile(String.format("%s.%s", previewBase, extension), true);
                }

                // A failure here is swallowed; the task is still built and started.
                try {
                    AttachManager.getInstance().grantMediaPath(message.getMimeType());
                } catch (Exception e){

                }

                final DownloadChatMediaTask task = chatMediaTaskFactory.build(url, localFile, previewFile, this);
                // Stored before execution so isDownloading is already true when the task first
                // reports.
                downloads.put(url, task);


                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Only listeners already registered for this URL receive onStart.
                notifyOnStartListener(url);
            }
        }
    }

    /**
     * A method for managing uploading of chat media files.
     * A number of listeners can be added for receiving an information from
     * a certain download task. The class guaranteed, that the only one
     * task with the identical Local URI can be executed.
     *
     * @param message
     *            The object contains all parameters for uploading.
     */
    @SuppressLint("NewApi")
    public void requestToUpload(MessageItem message) {

        String localUri = message.getLocalUri();

        if (!TextUtils.isEmpty(localUri)){



            // A repeat request for the same local URI does not start a second task, but its
            // message is still added below.
            if (!uploads.containsKey(localUri)) {

                final UploadChatMediaTask task =
                        chatMediaTaskFactory.build(message, this);

                uploads.put(localUri, task);

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Called only for the message that started the task, not for later duplicates.
                message.getChat().onFileMessageUploadRetrying(message);
                notifyOnStartListener(localUri);

            }


            // Unlike downloads, the message is recorded after the task has been started.
            if (!uploadMessageItems.containsKey(localUri)) {
                uploadMessageItems.put(localUri, new ArrayList<MessageItem>());
            }


            uploadMessageItems.get(localUri).add(message);
        }
    }

    /**
     * Cancels an uploading process.
     *
     * @param localUri
     *            Local URI given to the uploader.
     */
    public void cancelUpload(String localUri) {

        // The entry stays in uploads here; it is removed only in onResult.
        if (!TextUtils.isEmpty(localUri) && uploads.containsKey(localUri)) {
            UploadChatMediaTask task = uploads.get(localUri);
            task.cancel(true);
        }

    }

    /**
     * Cancels a downloading process.
     *
     * @param url
     *            URL given to the downloader.
     */
    public void cancelDownload(String url) {

        if (!TextUtils.isEmpty(url) && downloads.containsKey(url)) {
            DownloadChatMediaTask task = downloads.get(url);
            task.cancel(true);
        }

    }

    /**
     * Part of DownloadChatMediaListener interface.
     */
    @Override
    public void onProgress(DownloadChatMediaTask sender, String uri, int progress) {
        notifyOnProgressListener(uri, progress);
    }

    /**
     * Part of DownloadChatMediaListener interface.
     */
    @Override
    public void onResult(DownloadChatMediaTask sender, String uri, int result) {
        // Removed first, so a new request for this URL can start a fresh task and isDownloading is
        // false by the time listeners hear the result.
        downloads.remove(uri);
        // The result arrives as an ordinal and is compared against SUCCESS; listeners receive the
        // same int.
        if (result == DownloadChatMediaTask.DonwloadResult.SUCCESS.ordinal()) {

            // On failure the waiting messages stay recorded, so a later successful download for
            // the same URL still delivers to them.
            if (downloadMessageItems.containsKey(uri)){

                List<MessageItem> messages = downloadMessageItems.get(uri);

                for (MessageItem message : messages){
                    // The preview path is passed only if the preview file exists on disk.
                    if (sender.getPreviewFile() != null && sender.getPreviewFile().exists()){
                        message.getChat().onFileMessageDownloaded(message, sender.getLocalUri(), sender.getPreviewFile().getAbsolutePath());
                    } else {
                        message.getChat().onFileMessageDownloaded(message, sender.getLocalUri());
                    }
                }

                downloadMessageItems.remove(uri);

            }
        }
        notifyOnResultListener(uri, result);
    }


    /**
     * Part of UploadChatMediaListener interface.
     */
    @Override
    public void onProgress(UploadChatMediaTask sender, String uri, int progress) {
        notifyOnProgressListener(uri, progress);
    }

    /**
     * Part of UploadChatMediaListener interface.
     */
    @Override
    public void onResult(UploadChatMediaTask sender, String uri, UploadResult result) {
        uploads.remove(uri);

        // Upload messages are cleared on both success and failure, unlike downloads.
        if (uploadMessageItems.containsKey(uri)){

            List<MessageItem> messages = uploadMessageItems.get(uri);

            for (MessageItem message : messages){
                if (result.result == UploadResult.UploadResultCode.SUCCESS){
                    message.getChat().onFileMessageReady(message, result.remoteUrl, result.fileName);
                } else {
                    message.getChat().onFileMessageUploadError(message);
                }
            }

            uploadMessageItems.remove(uri);

        }

        // Listeners get the UploadResultCode ordinal, so an int result means different things for
        // uploads and downloads.
        notifyOnResultListener(uri, result.result.ordinal());
    }


    public void clearListeners() {
        Log.d(TAG, "Clearing listeners");
        // Drops listeners for every URI, including those with tasks still running.
        listeners.clear();
    }


    /**
     * A null or empty URI is ignored. A listener instance is stored once per URI, compared by
     * identity.
     */
    public void registerListener(String uri, ChatMediaLoadListener listener) {

        boolean exit = false;

        if (!TextUtils.isEmpty(uri)) {

            if (!listeners.containsKey(uri)) {
                listeners.put(uri,
                        new ConcurrentLinkedQueue<WeakReference<ChatMediaLoadListener>>());
            }

            //Checking for duplicates
            ConcurrentLinkedQueue<WeakReference<ChatMediaLoadListener>> listenerList = listeners
                    .get(uri);

            // The duplicate check and the add happen under the same lock the notify methods take
            // on this queue.
            synchronized (listenerList) {

                for (WeakReference<ChatMediaLoadListener> weakListener : listenerList) {
                    if (listener == weakListener.get()) {
                        exit = true;
                        break;
                    }

                }

                if (!exit) {
                    Log.d(TAG, "Registering weak listener for " + uri);
                    listenerList.add(new WeakReference<ChatMediaLoadListener>(
                            listener));
                }
            }

        }

    }

    public synchronized void removeListener(String uri,
                                            ChatMediaLoadListener listener) {
        if (!TextUtils.isEmpty(uri)) {

            if (listeners.containsKey(uri)) {
                ConcurrentLinkedQueue<WeakReference<ChatMediaLoadListener>> listenerList = listeners
                        .get(uri);

                synchronized (listenerList) {
                    // The queue's iterator is weakly consistent, so removing during iteration does
                    // not throw.
                    for (WeakReference<ChatMediaLoadListener> weakListener : listenerList) {
                        if (listener == weakListener.get()) {
                            Log.d(TAG, "Removing weak listener for " + uri);
                            listenerList.remove(weakListener);
                        }
                    }
                }

            }
        }
    }

    protected void notifyOnStartListener(final String uri) {

        if (!TextUtils.isEmpty(uri) && listeners.containsKey(uri)) {

            ConcurrentLinkedQueue<WeakReference<ChatMediaLoadListener>> listenerList = listeners
                    .get(uri);

            synchronized (listenerList) {
                Iterator<WeakReference<ChatMediaLoadListener>> interator = listenerList
                        .iterator();

                while (interator.hasNext()) {
                    WeakReference<ChatMediaLoadListener> weakListener = interator
                            .next();

                    ChatMediaLoadListener listener = weakListener.get();

                    if (listener != null) {

                        Log.d(TAG, "Notifing onStart listener");
                        listener.onStart();

                    } else {
                        Log.d(TAG, "Removing weak listener");
                        // Safe to remove mid-iteration on this queue; the cleared reference is
                        // dropped for good.
                        listenerList.remove(weakListener);
                    }

                }
            }
        }

    }

    protected synchronized void notifyOnProgressListener(final String uri,
                                                         int progress) {

        if (!TextUtils.isEmpty(uri) && listeners.containsKey(uri)) {

            ConcurrentLinkedQueue<WeakReference<ChatMediaLoadListener>> listenerList = listeners
                    .get(uri);

            synchronized (listenerList) {
                Iterator<WeakReference<ChatMediaLoadListener>> interator = listenerList
                        .iterator();

                while (interator.hasNext()) {
                    WeakReference<ChatMediaLoadListener> weakListener = interator
                            .next();

                    ChatMediaLoadListener listener = weakListener.get();

                    if (listener != null) {
                        listener.onProgress(progress);
                    } else {
                        Log.d(TAG, "Removing weak listener");
                        listenerList.remove(weakListener);
                    }

                }
            }
        }
    }

    protected synchronized void notifyOnResultListener(final String uri,
                                                       int result) {
        if (!TextUtils.isEmpty(uri) && listeners.containsKey(uri)) {

            ConcurrentLinkedQueue<WeakReference<ChatMediaLoadListener>> listenerList = listeners
                    .get(uri);

            synchronized (listenerList) {
                Iterator<WeakReference<ChatMediaLoadListener>> interator = listenerList
                        .iterator();

                while (interator.hasNext()) {
                    WeakReference<ChatMediaLoadListener> weakListener = interator
                            .next();

                    ChatMediaLoadListener listener = weakListener.get();

                    if (listener != null) {
                        Log.d(TAG, "Notifing onResult listener");
                        listener.onResult(result);

                    } else {
                        Log.d(TAG, "Removing weak listener");
                        listenerList.remove(weakListener);
                    }

                }
            }
        }
    }

    /**
     * Defines a class for listening to task events.
     *
     */
    public static interface ChatMediaLoadListener {

        /**
         * Called when the task is started.
         */
        void onStart();

        /**
         * Called when the task reports its progress.
         */
        void onProgress(int progress);

        /**
         * Called when the task is stopped.
         *
         *            download/upload task result parameter
         */
        void onResult(int result);
    }

}
