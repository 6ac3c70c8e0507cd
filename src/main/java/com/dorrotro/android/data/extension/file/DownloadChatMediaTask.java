/*
 * Streams an HTTP response body into a .part file beside the target, renames it into place, and
 * hands the file and the preview path to AttachManager, all in doInBackground off the UI thread.
 * Progress and the final DonwloadResult ordinal reach the listener through AsyncTask's UI-thread
 * callbacks: onProgressUpdate, then onPostExecute, or onCancelled once the task has been
 * cancelled.
 */
package com.dorrotro.android.data.extension.file;

import android.os.AsyncTask;

import com.dorrotro.android.data.message.AttachManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a chat file over HTTP into a local file, then lets AttachManager make its preview.
 * The listener hears progress (percent) and the result, a DonwloadResult ordinal, on the UI
 * thread.
 */
public class DownloadChatMediaTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Results travel as ordinals, so listeners compare against ordinal(); reordering these
     * constants changes the numbers they receive.
     */
    public enum DonwloadResult {
        SUCCESS, CANCELLED, ERROR
    }

    public interface DownloadChatMediaListener {
        void onProgress(DownloadChatMediaTask task, String uri, int progress);

        void onResult(DownloadChatMediaTask task, String uri, int result);
    }

    protected final String downloadUrl;
    private final File localFile;
    private final File previewFile;
    private final DownloadChatMediaListener listener;

    public DownloadChatMediaTask(String downloadUrl, File localFile, File previewFile,
                                 DownloadChatMediaListener listener) {
        this.downloadUrl = downloadUrl;
        this.localFile = localFile;
        this.previewFile = previewFile;
        this.listener = listener;
    }

    /**
     * The address the file is read from.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getLocalUri() {
        return localFile.getAbsolutePath();
    }

    public File getPreviewFile() {
        return previewFile;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getDownloadUrl()).openConnection();
            // Any status other than 200 ends with ERROR before any file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return DonwloadResult.ERROR.ordinal();
            // getContentLength gives -1 when the length is unknown, and progress is then never
            // published.
            long length = connection.getContentLength();
            // Writing to the .part file means localFile only appears, by rename, once the whole
            // body has been written.
            File tmp = new File(localFile.getPath() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Cancellation is checked once per read. Returning here still runs both
                    // finally blocks, which close the streams and the connection.
                    if (isCancelled())
                        return DonwloadResult.CANCELLED.ordinal();
                    out.write(buffer, 0, read);
                    // total is a long, so total * 100 cannot overflow an int. With a length of
                    // 10000 and 2500 bytes read, progress is 2500 * 100 / 10000 = 25.
                    total += read;
                    if (length > 0)
                        publishProgress((int) (total * 100 / length));
                }
            } finally {
                out.close();
                in.close();
            }
            // renameTo reports failure by returning false rather than throwing, so its result is
            // checked.
            if (!tmp.renameTo(localFile))
                return DonwloadResult.ERROR.ordinal();
            // This runs on the background thread after the rename, so the preview is made from the
            // complete file.
            AttachManager.getInstance().processDownloadedAttachMessage(localFile, previewFile);
            return DonwloadResult.SUCCESS.ordinal();
        } catch (IOException e) {
            return DonwloadResult.ERROR.ordinal();
        } finally {
            // connection is null only when new URL or openConnection threw.
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is a percent from 0 to 100.
        if (listener != null)
            listener.onProgress(this, downloadUrl, values[0]);
    }

    @Override
    protected void onCancelled(Integer result) {
        // Once cancel has been called, AsyncTask calls this instead of onPostExecute, so the
        // listener hears CANCELLED whatever doInBackground returned.
        if (listener != null)
            listener.onResult(this, downloadUrl, DonwloadResult.CANCELLED.ordinal());
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null)
            listener.onResult(this, downloadUrl, result);
    }
}
