/*
 * Downloads push media over HTTP to a local file, one push at a time, and reports each stage to a
 * ResultReceiver as integer codes. startDownload either starts the service or, while one is
 * running, only answers WAITING_DOWNLOAD. onHandleIntent copies the response into localPath.tmp,
 * renames it when the stream ends, then asks DownloadFileManager.getNext for another receiver and
 * loops until none is left. The static isRunning, currentPushId and TERMINATE_PLEASE fields are
 * shared between callers and the worker thread, which is how stopDownload halts the copy loop.
 */
package br.com.lanbevio.mypush.channel.model;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.os.StatFs;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.adapter.DownloadReceiverAdapter;
import br.com.lanbevio.mypush.channel.controller.DownloadFileManager;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadService extends IntentService {
	/**
	 * Result codes sent to the receiver; the accompanying Bundle carries fileLength, progress
	 * (bytes so far), videoAdress and, for NOT_ENOUGH_SPACE, showToast.
	 */
	public static final int DOWNLOAD_FINISHED = 100;
	public static final int DOWNLOAD_CANCELLED = 200;
	public static final int UPDATE_PROGRESS = 50;
	public static final int STARTING_DOWNLOAD = 20;
	public static final int INITIAL = 0;
	public static final int WAITING_DOWNLOAD = 10;
	public static final int DOWNLOAD_UNFINISHED = 210;
	public static final int NOT_ENOUGH_SPACE = 220;

	private static ResultReceiver currentReceiver;
	private static long currentPushId;
	public static boolean isRunning = false;
	/**
	 * Copy-loop flag: true lets the loop keep reading and false stops it; stopDownload sets it
	 * false, and the worker sets it back to true before each queued item and on exit.
	 */
	public static volatile Boolean TERMINATE_PLEASE = true;
	public static boolean showToast = true;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A second request made during a download does not start the service; its receiver only gets
	 * WAITING_DOWNLOAD.
	 */
	public static void startDownload(Context c, DownloadReceiverAdapter receiver) {
		if (isRunning) {
			receiver.send(WAITING_DOWNLOAD, null);
		} else {
			receiver.send(STARTING_DOWNLOAD, null);
			c.startService(getDownloadIntent(c, receiver));
		}
	}

	/**
	 * Only the push currently downloading can be stopped; any other receiver is just reset to
	 * INITIAL.
	 */
	public static void stopDownload(DownloadReceiverAdapter receiver) {
		if (isRunning && currentPushId == receiver.getPushId()) {
			TERMINATE_PLEASE = false;
		} else {
			receiver.send(INITIAL, null);
		}
	}

	private static Intent getDownloadIntent(Context c, DownloadReceiverAdapter receiver) {
		String host = c.getResources().getString(R.string.host);
		// For push 42 this gives the host resource followed by "/pushes/42/media".
		String url = host + "/pushes/" + receiver.getPushId() + "/media";
		Intent i = new Intent(c, DownloadService.class);
		i.putExtra("url", url);
		i.putExtra("receiver", receiver);
		i.putExtra("pushId", receiver.getPushId());
		i.putExtra("localPath", receiver.getLocalPath());
		return i;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onHandleIntent(Intent i) {
		isRunning = true;
		// The do-while reuses i, so queued downloads run inside this same worker call.
		do {
			currentReceiver = i.getParcelableExtra("receiver");
			currentPushId = i.getLongExtra("pushId", -1);
			String urlToDownload = i.getStringExtra("url");
			String localPath = i.getStringExtra("localPath");

			Bundle resultData = new Bundle();
			HttpURLConnection conection = null;
			InputStream input = null;
			OutputStream output = null;

			try {
				URL url = new URL(urlToDownload);
				conection = (HttpURLConnection) url.openConnection();
				conection.connect();

				int fileLength = conection.getContentLength();

				@SuppressWarnings("deprecation")
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				long bytesAvailable = 0;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
					bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
				} else {
					bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
				}

				// getContentLength returns -1 when the server sends no length, and then this check
				// passes.
				if (bytesAvailable < fileLength) {
					throw new NotEngoughSpaceException();
				}

				resultData.putInt("fileLength", fileLength);
				input = new BufferedInputStream(conection.getInputStream());

				// With no localPath nothing is copied and no result code is sent for this item.
				if (localPath != null) {
					byte data[] = new byte[1024];
					long total = 0;
					int count = 0;
					resultData.putString("videoAdress", localPath);
					// Writing to a .tmp sibling means an existing file at localPath is replaced
					// only after the download completes.
					output = new FileOutputStream(localPath + ".tmp");
					// The read runs before the flag test, so the chunk read when a stop is seen is
					// not written; progress is sent after each chunk of up to 1024 bytes.
					while ((count = input.read(data)) != -1 && TERMINATE_PLEASE) {
						total += count;
						resultData.putInt("progress", (int) total);
						currentReceiver.send(UPDATE_PROGRESS, resultData);
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
					if (!TERMINATE_PLEASE) {
						currentReceiver.send(DOWNLOAD_CANCELLED, resultData);
					}
					File tmpFile = new File(localPath + ".tmp");
					// count is -1 only when the stream ended, so any old file is deleted and the
					// temp file takes its name; otherwise the partial temp file is removed.
					if (count == -1) {
						File localFile = new File(localPath);
						if (localFile.exists()) {
							localFile.delete();
						}
						tmpFile.renameTo(localFile);
						currentReceiver.send(DOWNLOAD_FINISHED, resultData);
					} else {
						tmpFile.delete();
					}
				}
			} catch (NotEngoughSpaceException e) {
				resultData.putBoolean("showToast", showToast);
				currentReceiver.send(NOT_ENOUGH_SPACE, resultData);
			} catch (Exception e) {
				// Any other failure, including a bad URL or network error, reports
				// DOWNLOAD_UNFINISHED with whatever the Bundle already holds.
				currentReceiver.send(DOWNLOAD_UNFINISHED, resultData);
				e.printStackTrace();
			} finally {
				// These cover exits by exception; closing again after the normal close is
				// harmless.
				closeQuietly(output);
				closeQuietly(input);
				if (conection != null) {
					conection.disconnect();
				}
			}
			// The flag is reset for the next receiver so a stop aimed at the previous push does
			// not cancel it.
			DownloadReceiverAdapter nextReceiver = DownloadFileManager.getNext();
			if (nextReceiver != null) {
				i = getDownloadIntent(getApplicationContext(), nextReceiver);
				TERMINATE_PLEASE = true;
			} else {
				i = null;
			}
		} while (i != null);
		TERMINATE_PLEASE = true;
		isRunning = false;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	class NotEngoughSpaceException extends IOException {
		private static final long serialVersionUID = 1L;
	}
}
