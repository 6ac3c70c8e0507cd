package com.dorrotro.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The file system path of a content or file URI.
 */
public class PathUtils {

    private PathUtils() {
    }

    /**
     * The path of a file: URI, of the app's own FileProvider's URI (a root named in
     * res/xml/file_paths.xml, then the path under it), or the data column of a content: URI; null
     * when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if ((context.getPackageName() + ".provider").equals(uri.getAuthority())) {
            String root = uri.getPathSegments().get(0);
            File dir = "files".equals(root) ? context.getFilesDir()
                    : "cache".equals(root) ? context.getCacheDir() : Environment.getExternalStorageDirectory();
            return new File(dir, uri.getPath().substring(root.length() + 1)).getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null)
                return null;
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
