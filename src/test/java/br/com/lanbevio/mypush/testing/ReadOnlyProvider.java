package br.com.lanbevio.mypush.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * For the tests: a content provider that only answers queries (each test's subclass says what);
 * it stores nothing.
 */
public abstract class ReadOnlyProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
