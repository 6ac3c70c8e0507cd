/*
 * Base receiver for download results. Each result code and bundle is stored as the current state,
 * may raise a toast, and then triggers the subclass's updateView. Subclasses supply the file
 * extension and the drawing.
 */
package br.com.lanbevio.mypush.channel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.DownloadService;

public abstract class DownloadReceiverAdapter extends ResultReceiver {
    /**
     * Holds the last result code; it stays 0 until the first result arrives or a subclass changes
     * it.
     */
    protected int currentState = 0;
    protected Bundle currentData;
    protected Context context;
    protected String localPath;
    protected long pushId;


    public DownloadReceiverAdapter(Context context, long pushId) {
        // A Handler built with no arguments binds to the constructing thread's Looper, so results
        // are delivered on that thread; building one on a thread without a Looper throws.
        super(new Handler());
        this.context = context;
        this.pushId = pushId;
    }

    public abstract String getFileExtension();

    public long getPushId() {
        return pushId;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        this.currentState = resultCode;
        this.currentData = resultData;

        // Toasts appear only when the sender sets showToast, and only for the three failure codes.
        if (resultData != null && resultData.getBoolean("showToast")) {
            if (currentState == DownloadService.NOT_ENOUGH_SPACE)
                Toast.makeText(context, R.string.not_enough_space, Toast.LENGTH_LONG).show();
            else if (currentState == DownloadService.DOWNLOAD_UNFINISHED)
                Toast.makeText(context, R.string.download_error, Toast.LENGTH_LONG).show();
            else if (currentState == DownloadService.DOWNLOAD_CANCELLED)
                Toast.makeText(context, R.string.download_cancelled, Toast.LENGTH_LONG).show();
        }

        updateView();
    }

    protected abstract void updateView();
}
