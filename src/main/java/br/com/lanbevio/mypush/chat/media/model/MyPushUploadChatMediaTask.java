/*
 * Uploads a chat attachment by reading it once from a content URI or a file path to get its MD5
 * and its bytes, then building a CreateChatMediaRequest with name, media type, hash and receiver.
 * The request goes to the server through ChatMediaWebServiceHelper, and the background thread
 * blocks on syncResult until a Volley callback fills it in. The request is tagged with the task
 * itself, which lets onCancelled remove it from the queue. Each failure, cancellation or server
 * answer becomes a code on the one UploadResult that is returned.
 */
package br.com.lanbevio.mypush.chat.media.model;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Debug;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.media.model.CreateChatMediaRequest.MediaType;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.MD5;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;
import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.extension.file.UploadChatMediaTask;
import com.dorrotro.android.data.extension.file.UploadResult;
import com.dorrotro.android.data.extension.file.UploadResult.UploadResultCode;
import com.dorrotro.android.data.extension.pubsub.PubSubGroupChat;
import com.dorrotro.android.data.message.AttachManager;
import com.dorrotro.android.data.message.MessageItem;
import com.dorrotro.xmpp.address.Jid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * class responsible to make the upload image or doc to the server
 *
 */
public class MyPushUploadChatMediaTask extends UploadChatMediaTask {

    /**
     * Creates a upload Task
     *
     * @param messageItem         item that has the data to the upload to the server
     * @param uploadChatMediaListener uploaded image or doc
     */
    public MyPushUploadChatMediaTask(MessageItem messageItem, UploadChatMediaTask.UploadChatMediaListener uploadChatMediaListener) {
        super(messageItem, uploadChatMediaListener);
    }

    /**
     * Sends the md5 of the media first; the server answers "false" when it
     * needs the content, in which case the request is repeated with the media in base64.
     *
     * @param params given parameter
     * @return the upload result
     */
    @Override
    @SuppressLint("NewApi")
    protected UploadResult doInBackground(Void... params) {
        // Starts from UploadResult.error() and is also the monitor that the waiting thread and
        // both Volley callbacks synchronize on.
        final UploadResult syncResult = UploadResult.error();
        // Set by the Volley callbacks once the current request has answered.
        final boolean[] delivered = new boolean[1];

        // Exceptions are mapped in the catch blocks: InterruptedException from a cancel check or
        // from wait() gives CANCELLED, and anything else, including a parse failure below, gives
        // UNKNOW_ERROR.
        try {
            // Its contents, after the MD5 helper has run, are what the retry path base64-encodes
            // as the media.
            ByteArrayOutputStream os = new ByteArrayOutputStream(8196);
            String md5;
            String mediaName;

            // Content URIs are read through the ContentResolver, and any other local URI is
            // treated as a plain file path.
            if (mMessageItem.getLocalUri().startsWith("content")) {
                Uri mediaUri = Uri.parse(mMessageItem.getLocalUri());
                ContentResolver cr = Application.getInstance().getContentResolver();

                InputStream inputStream = cr.openInputStream(mediaUri);

                md5 = MD5.calculateMD5(inputStream, os);
                // The media name is the DISPLAY_NAME column of the query's first row.
                Cursor returnCursor = cr.query(mediaUri, null, null, null, null);
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                returnCursor.moveToFirst();
                mediaName = returnCursor.getString(nameIndex);
                returnCursor.close();
            } else {
                File file = new File(mMessageItem.getLocalUri());
                md5 = MD5.calculateMD5(file, os);
                mediaName = file.getName();
            }
            // Cancellation is checked once hashing is done, before any request is sent; progress
            // is then reported as 10.
            if (isCancelled()) throw new InterruptedException();
            onProgressUpdate(10);

            final CreateChatMediaRequest mediaRequest = new CreateChatMediaRequest();
            mediaRequest.setMediaName(mediaName);
            // Image, video and audio types map to their own MediaType, and every other attach type
            // is sent as DOC.
            AttachManager.AttachFileType type = AttachManager.getInstance().getAttachType(mMessageItem.getMimeType());
            if (AttachManager.AttachFileType.IMAGE == type) {
                mediaRequest.setMediaType(MediaType.IMAGE);
            } else if (AttachManager.AttachFileType.VIDEO == type) {
                mediaRequest.setMediaType(MediaType.VIDEO);
            } else if (AttachManager.AttachFileType.AUDIO == type) {
                mediaRequest.setMediaType(MediaType.AUDIO);
            } else {
                mediaRequest.setMediaType(MediaType.DOC);
            }
            mediaRequest.setMd5(md5);

            if (mMessageItem.getChat() instanceof PubSubGroupChat) {
                // The group id is the text after the first ':' in the JID name; for a name
                // "grp:42" this gives 42. A name without ':' or with a non-numeric part throws
                // here and ends as UNKNOW_ERROR.
                long groupId = Long.parseLong(Jid.getName(mMessageItem.getChat().getUser()).split(":")[1]);
                mediaRequest.setReceiverGroupId(groupId);

            } else {
                // One-to-one chats send the JID name part as the receiver username.
                String friendUsername = Jid.getName(mMessageItem.getChat().getUser());
                mediaRequest.setReceiverUsername(friendUsername);
            }

            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        // The raw body still carries its JSON quotes and is lowercased, so
                        // "\"FALSE\"" also matches. The media is attached to the same request
                        // object and RETRY makes the loop send it again.
                        if ("\"false\"".equals(response.toLowerCase(Locale.US))) {
                            ByteBuffer byteData = ByteBuffer.wrap(os.toByteArray());
                            showMemoryLog();
                            String base64 = Base64.encodeToString(byteData.array(), Base64.DEFAULT);
                            mediaRequest.setMedia(base64);
                            syncResult.result = UploadResultCode.RETRY;
                        } else {
                            // Any other non-empty body is the stored file's id once its quotes are
                            // stripped; a body "\"abc\"" gives fileName abc and a URL ending in
                            // /ejabberd/chat/media?random=abc.
                            String remoteUrl = String.format(Locale.US, "%s/ejabberd/chat/media?random=%s",
                                                                            MyPushApplication.getInstance().getString(R.string.host),
                                                                            response.replace("\"", ""));
                            syncResult.hashCode = md5;
                            syncResult.remoteUrl = remoteUrl;
                            syncResult.fileName = response.replace("\"", "");
                            syncResult.result = UploadResultCode.SUCCESS;
                        }
                    } else {
                        // An empty body is treated as a server error and ends the loop.
                        syncResult.result = UploadResultCode.SERVER_ERROR;
                    }

                    // The flag is set and notify is called under the same lock the waiter holds,
                    // so the answer can't be missed.
                    synchronized (syncResult) {
                        delivered[0] = true;
                        syncResult.notify();
                    }
                }
            };

            // Any Volley error ends the upload as SERVER_ERROR.
            AuthErrorListener errorListener = new AuthErrorListener() {
                @Override
                public void onAuthErrorResponse(VolleyError error) {
                    synchronized (syncResult) {
                        syncResult.result = UploadResultCode.SERVER_ERROR;
                        delivered[0] = true;
                        syncResult.notify();
                    }
                }
            };

            // Each pass resets the flag before queueing, so the wait below blocks until the new
            // request answers and not on the previous answer; passes repeat only while the last
            // answer left RETRY.
            do {
                synchronized (syncResult) {
                    delivered[0] = false;
                }
                ChatMediaWebServiceHelper.getMediaPermission(MyPushApplication.getInstance(), mediaRequest, listener, errorListener, this);
                // A cancel seen after queueing skips the wait; onCancelled removes the queued
                // request by its tag.
                if (isCancelled()) throw new InterruptedException();

                synchronized (syncResult) {
                    // Looping on the flag covers a callback that arrived before wait() began and
                    // spurious wakeups.
                    while (!delivered[0]) {
                        syncResult.wait();
                    }
                }
            }while (syncResult.result == UploadResultCode.RETRY);

        } catch (InterruptedException e) {
            syncResult.result = UploadResultCode.CANCELLED;
        } catch (Exception e) {
            syncResult.result = UploadResultCode.UNKNOW_ERROR;
        }
        return syncResult;
    }

    /**
     * Logs the memory available to the device and the memory used by the process
     */
    private void showMemoryLog() {
        String TAG = "MyPushUploadChatTask";
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) Application.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes, so dividing by 1048576 gives whole megabytes.
        long availableMegs = mi.availMem / 1048576L;

        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Debug totals are in kB, so dividing by 1024.0 gives MB; 51200 kB prints as 50.00 MB.
        String memMessage = String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB", memoryInfo.getTotalPss() / 1024.0, memoryInfo.getTotalPrivateDirty() / 1024.0, memoryInfo.getTotalSharedDirty() / 1024.0);

        Log.e(TAG, "Avaliable memory for image process: " + availableMegs + "Mb");
        Log.e(TAG, "Memory info: " + memMessage);
    }

    /**
     * Cancels the pending requests of this task
     * @param uploadResult the upload result
     */
    @Override
    protected void onCancelled(UploadResult uploadResult) {
        // this is the tag given to getMediaPermission, so only this task's requests are dropped
        // from the queue.
        VolleyHelper.getRequestQueue().cancelAll(this);
        super.onCancelled(uploadResult);
    }
}
