/*
 * Runs file downloads in the background and reports their progress, keyed by an id. addDownload
 * builds one shared, published observable per key that streams a URL into a file under the MyPush
 * folder of external storage and emits whole percentages, and swapSubscriber attaches a subscriber
 * and connects it. A static map of running flags connects the download loop with cancelDownload:
 * clearing a flag makes the loop stop with a CancellationException. When a download ends, whether
 * it succeeded or failed, the file is passed to the media scanner and the key's flag and
 * observable are removed, so the same key can be downloaded again.
 */
package br.com.lanbevio.mypush.v2.channel.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

public class DownloadManager {
    /**
     * Singleton set by getInstance on first use; later calls return it and ignore the context they
     * pass.
     */
    private static DownloadManager mInstance;
    /**
     * One subscriber per key; SparseArray is int-keyed, so each Long key is narrowed with
     * intValue() and two ids with the same low 32 bits share an entry.
     */
    private SparseArray<Subscriber<Integer>> downloadSubscribers;
    private SparseArray<ConnectableObservable<Integer>> downloadObservables;
    /**
     * Static and guarded by locking on itself, so the static isDownloading and cancelDownload can
     * read and write it from the io thread and from callers.
     */
    private static SparseBooleanArray ongoingDownloads = new SparseBooleanArray();
    /**
     * Context from the first getInstance call, used only to run media scans.
     */
    private static Context mContext;

    private DownloadManager(Context context) {
        mInstance = this;
        this.downloadSubscribers = new SparseArray<>();
        this.downloadObservables = new SparseArray<>();
        mContext = context;
    }

    public static DownloadManager getInstance(@NonNull Context context) {
        if (mInstance == null) {
            mInstance = new DownloadManager(context);
        }

        return mInstance;
    }

    /**
     * Starts a download for a key if none is active, then attaches the subscriber; calling again
     * with a key that is still running only replaces the subscriber and leaves the transfer alone.
     */
    public synchronized DownloadManager addDownload(@NonNull Subscriber<Integer> subscriber, @NonNull final Long key, @NonNull final String url, @NonNull final String fileName) {
        if (downloadObservables.get(key.intValue()) == null) {
            // The flag is set to true before the observable exists, so the first isDownloading
            // check in the read loop finds the download still running.
            synchronized (ongoingDownloads) {
                ongoingDownloads.append(key.intValue(), true);
            }
            ConnectableObservable<Integer> observable = Observable.create(
                    new Observable.OnSubscribe<Integer>() {
                        @Override
                        public void call(Subscriber<? super Integer> subscriber) {
                            // Target is <external storage>/MyPush/<fileName>; PATH is declared
                            // outside the try so the finally block can scan it.
                            String PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "MyPush" + File.separator;
                            PATH = PATH + fileName;
                            OutputStream output = null;
                            InputStream input = null;
                            try {
                                File baseDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "MyPush");
                                File target = new File(PATH);
                                // Comparing canonical paths keeps the file inside the MyPush
                                // folder: a name such as "../x" resolves outside it, so an
                                // IOException is thrown before any file or connection is opened.
                                if (!target.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                                    throw new IOException("Invalid file name: " + fileName);
                                }

                                output = new FileOutputStream(target);
                                URL url2 = new URL(url);
                                URLConnection conexion = url2.openConnection();
                                conexion.connect();
                                // this will be useful so that you can show a tipical 0-100% progress bar
                                int lenghtOfFile = conexion.getContentLength();


                                // download the file
                                input = new BufferedInputStream(url2.openStream(), 8192);
                                // Reads 1 KB at a time from an 8 KB buffered stream, so each loop
                                // pass adds at most 1024 bytes to total.
                                byte data[] = new byte[1024];
                                long total = 0;
                                int count;
                                while ((count = input.read(data)) != -1) {
                                    total += count;
                                    // Checked after each read and before the write, so after
                                    // cancelDownload the chunk just read is dropped and the loop
                                    // ends through onError with a CancellationException.
                                    if (!DownloadManager.isDownloading(key))
                                        throw new CancellationException("Download Cancelado");
                                    // Percent is computed on long values so total * 100 cannot
                                    // overflow an int: with 512 bytes read of 2048, 51200 / 2048
                                    // gives 25.
                                    if (lenghtOfFile > 0)
                                        subscriber.onNext((int) ((total * 100) / lenghtOfFile));
                                    output.write(data, 0, count);
                                }

                                output.flush();

                                output.close();
                                input.close();
                                subscriber.onCompleted();
                            } catch (IOException | CancellationException e) {
                                e.printStackTrace();
                                subscriber.onError(e);

                            } finally {
                                try {
                                    if (output != null) output.close();
                                } catch (IOException ignored) {
                                }
                                try {
                                    if (input != null) input.close();
                                } catch (IOException ignored) {
                                }
                                // Runs on success, failure and cancellation alike, so a partly
                                // written file is scanned as well.
                                scanFile(PATH);
                                // Takes the manager lock before the flag lock, the same order
                                // addDownload uses, so the check at the top of addDownload cannot
                                // interleave with this cleanup and the two locks are never taken
                                // in opposite orders.
                                synchronized (DownloadManager.this) {
                                    synchronized (ongoingDownloads) {
                                        ongoingDownloads.delete(key.intValue());
                                    }
                                    downloadObservables.remove(key.intValue());
                                }
                            }
                        }

                    }).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .publish();

            // Stored so a later addDownload with the same key finds it and skips starting a second
            // transfer.
            downloadObservables.append(key.intValue(), observable);
        }
        swapSubscriber(subscriber, key.intValue());
        return this;
    }

    /**
     * Detaches only the key's subscriber; the download itself goes on, since its flag and
     * observable are left as they are.
     */
    public DownloadManager unsubscribe(@NonNull Integer key) {
        if (downloadSubscribers.get(key.intValue()) != null) {
            downloadSubscribers.get(key.intValue()).unsubscribe();
            downloadSubscribers.remove(key);
        }
        return this;
    }

    /**
     * Relies on an observable already being stored for the key, as addDownload makes sure; with
     * none stored the get at the subscribe step returns null.
     */
    public synchronized DownloadManager swapSubscriber(@NonNull Subscriber<Integer> subscriber, @NonNull Integer key) {
        unsubscribe(key);
        downloadSubscribers.append(key, subscriber);
        // Subscribing before connect means the subscriber is already attached when the source
        // starts emitting, so it sees progress from the start.
        downloadObservables.get(key.intValue()).subscribe(downloadSubscribers.get(key.intValue()));
        downloadObservables.get(key.intValue()).connect();

        return this;
    }

    /**
     * A key that was never added, or whose download has finished and been removed, gives false.
     */
    public static Boolean isDownloading(@NonNull Long key) {
        synchronized (ongoingDownloads) {
            return ongoingDownloads.get(key.intValue(), false);
        }
    }

    /**
     * Unsubscribes and forgets every subscriber, but leaves observables and running flags alone,
     * so downloads keep going and a later addDownload with the same key reattaches to them.
     */
    public void unsubscribeAll() {
        for (int i = 0; i < downloadSubscribers.size(); i++) {
            int key = downloadSubscribers.keyAt(i);
            // get the object by the key.
            Subscriber<Integer> subscriber = downloadSubscribers.get(key);
            subscriber.unsubscribe();
        }
        downloadSubscribers.clear();
    }

    /**
     * Passes the finished path to the system media scanner using the stored context; the result is
     * only logged.
     */
    private void scanFile(String path) {

        MediaScannerConnection.scanFile(mContext,
                new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void
                    onScanCompleted(String path, Uri uri) {
                        Log.i(getClass().getName(), "Finished scanning " + path + " - " + uri);
                    }
                });
    }

    /**
     * Sets the flag to false instead of deleting it, so the read loop sees false on its next check
     * and stops; the finally block then deletes the entry.
     */
    public static void cancelDownload (@NonNull Long key){
        synchronized (ongoingDownloads) {
            ongoingDownloads.put(key.intValue(),false);
        }
        Log.e("s","s");
    }

}
