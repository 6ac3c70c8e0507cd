/*
 * Replacement for Croperino's CroperinoFileUtil (com.mikelau.croperino): asks for the storage and
 * camera permissions, makes the configured folder, and keeps the image file being worked on: a new
 * camera file, or a copy of the image picked from the gallery.
 */
package com.mikelau.croperino;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CroperinoFileUtil {

    private static File mFileTemp;

    private CroperinoFileUtil() {
    }

    public static boolean verifyStoragePermissions(Activity activity) {
        return verify(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean verifyCameraPermissions(Activity activity) {
        return verify(activity, Manifest.permission.CAMERA);
    }

    private static boolean verify(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 1);
                return false;
            }
        }
        return true;
    }

    public static void setupDirectory(Context context) {
        new File(CroperinoConfig.rawDirectory).mkdirs();
        mFileTemp = new File(CroperinoConfig.rawDirectory, CroperinoConfig.imageName);
    }

    public static File getmFileTemp() {
        return mFileTemp;
    }

    public static File newCameraFile() {
        setupDirectory(null);
        return mFileTemp;
    }

    /** Copies the image the gallery returned into the working file. */
    public static void newGalleryFile(Intent data, Context context) {
        setupDirectory(context);
        try {
            InputStream in = context.getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(mFileTemp);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            mFileTemp.delete();
        }
    }
}
