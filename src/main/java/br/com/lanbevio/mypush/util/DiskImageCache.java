package br.com.lanbevio.mypush.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.velnenix.tech.instrumentation.log.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps images to be shared as PNG files in the MyPush folder of the external storage.
 */
public class DiskImageCache {

    private static final String TAG = "DiskImageCache";

    public static String getExternalImageUrlString(String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), "MyPush"), fileName).getAbsolutePath();
    }

    /**
     * Writes bitmap under fileName, replacing an older file of that name; false if it can't.
     */
    public static Boolean saveBitmapOnDisk(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(getExternalImageUrlString(fileName));
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            DebugLog.e(TAG, "Could not save " + file + ": " + e.getMessage());
            return false;
        }
    }
}
