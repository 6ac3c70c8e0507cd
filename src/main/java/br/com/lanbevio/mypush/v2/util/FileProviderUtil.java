/*
 * Picks paths for new chat images and videos and turns files into FileProvider content URIs.
 * newMyPushImage and newMyPushVideo set the shared static directory and name, and createFile
 * resolves them and stores the result in mFile. getmFile returns that last created path. Since all
 * of this is static state, overlapping calls from several threads can mix one call's directory
 * with another's name.
 */
package br.com.lanbevio.mypush.v2.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import java.io.File;
import java.io.IOException;

public class FileProviderUtil {
    private static String mFileName;
    private static String mDirectory;
    private static File mFile;

    private static File createFile() throws IOException {
        String state = Environment.getExternalStorageState();
        // If external storage is not mounted, the file goes to private app storage, which needs no
        // storage permission.
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            if (Environment.getExternalStorageDirectory().exists()) {
                // mDirectory starts and ends with "/", so plain string joining yields a valid path
                // such as root + "/MyPush/Chat/Media/MyPushImages/".
                mFile = new File(Environment.getExternalStorageDirectory() + mDirectory,
                        mFileName);
            } else {
                mFile = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + mDirectory,
                        mFileName);
            }

        } else {
            // This fallback ignores mDirectory, so images and videos land directly in filesDir
            // side by side.
            mFile = new File(MyPushApplication.getAppContext().getFilesDir(),
                    mFileName);
        }
        return mFile;
    }

    public static File newMyPushImage() throws IOException {

        mDirectory = "/MyPush/Chat/Media/MyPushImages/";
        // A millisecond timestamp keeps names unique unless two files are requested in the same
        // millisecond.
        mFileName = "MYPUSH_" + System.currentTimeMillis() + ".jpg";
        File dir = createFile().getParentFile();
        // mkdirs builds the whole missing chain. Only the folder is created, never the file
        // itself.
        if (!dir.exists())
            dir.mkdirs();

        return mFile;
    }

    public static File newMyPushVideo() throws IOException {

        mDirectory = "/MyPush/Chat/Media/MyPushVideos/";
        mFileName = "MYPUSH_" + System.currentTimeMillis() + ".mp4";
        File dir = createFile().getParentFile();
        if (!dir.exists())
            dir.mkdirs();

        return mFile;
    }

    public static File getmFile() {
        return mFile;
    }

    /**
     * The authority must match a provider declared in the manifest as the package name plus
     * ".provider"; otherwise getUriForFile fails.
     */
    public static Uri getFileProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context.getApplicationContext(),
                context.getApplicationContext().getPackageName() + ".provider",
                file);
    }

    public static File getSdCardFile(String dirName, String fileName, Context context) {
        File sdcard = context.getExternalFilesDir("imagens");
        File file = new File(sdcard, dirName);
        if (!file.exists()) {
            // mkdir creates one level only; the "imagens" parent comes from getExternalFilesDir.
            file.mkdir();
        }

        return new File(file, fileName);
    }
}
