/*
 * Holds a chat message while its media upload runs as an AsyncTask and reports to an optional
 * listener on the UI thread. Progress and the final UploadResult are passed to the listener, each
 * tagged with the message's local URI. Completion and cancellation call the same onResult
 * callback, so the listener gets exactly one result either way.
 */
package com.dorrotro.android.data.extension.file;

import android.os.AsyncTask;

import com.dorrotro.android.data.message.MessageItem;

public class UploadChatMediaTask extends AsyncTask<Void, Integer, UploadResult> {
    class NotEnoughSpaceException extends Exception {
		private static final long serialVersionUID = 3871295074666923871L;
    }

    class ServerResponseErrorException extends Exception {
		private static final long serialVersionUID = -3490519773700865209L;
    }

    /** callback to parent's components */
    public UploadChatMediaListener listener;

    /** message being send */
    protected MessageItem mMessageItem;

    public UploadChatMediaTask(MessageItem messageItem, UploadChatMediaListener listener) {
        this.listener = listener;
        this.mMessageItem = messageItem;
    }

    public MessageItem getMessageItem() {
        return mMessageItem;
    }

    @Override
    protected UploadResult doInBackground(Void... params) {
        // The UploadResult returned here reaches the listener through onPostExecute.
        return UploadResult.cancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first published progress value is forwarded. A null listener makes every
        // callback a no-op.
        if (listener != null) listener.onProgress(this, mMessageItem.getLocalUri(), values[0]);
    }

    @Override
    protected void onCancelled(UploadResult result) {
        // A cancelled task reports through onResult just like a finished one, so callers need not
        // tell the two paths apart.
        if (listener != null) listener.onResult(this, mMessageItem.getLocalUri(), result);
    }

    @Override
    protected void onPostExecute(UploadResult result) {
        if (listener != null) listener.onResult(this, mMessageItem.getLocalUri(), result);
    }

    /**
     * @see #listener
     * */
    public interface UploadChatMediaListener {
        void onProgress(UploadChatMediaTask task, String fileUri, int progress);
        void onResult(UploadChatMediaTask task, String fileUri, UploadResult result);
    }
}
