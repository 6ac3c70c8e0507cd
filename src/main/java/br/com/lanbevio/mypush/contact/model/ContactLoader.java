package br.com.lanbevio.mypush.contact.model;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import br.com.lanbevio.mypush.model.DatabaseOpenHelper;

/**
 * Loads the phone-book contacts kept in the "Contact" table (see ContactEntity), every column in
 * table order as ContactEnum numbers them, sorted by the name the contact has on the phone.
 */
public class ContactLoader extends AsyncTaskLoader<Cursor> {

    private Cursor mCursor;

    public ContactLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = DatabaseOpenHelper.getInstance().getReadableDatabase()
                .rawQuery("SELECT * FROM Contact ORDER BY localId COLLATE NOCASE", null);
        // Fills the cursor window here, off the main thread.
        cursor.getCount();
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
