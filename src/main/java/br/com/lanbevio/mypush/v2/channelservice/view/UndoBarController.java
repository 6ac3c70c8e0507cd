package br.com.lanbevio.mypush.v2.channelservice.view;

import android.os.Parcelable;

/**
 * The undo of a dismissed list item: a listener hears which item (its token) was brought back.
 */
public class UndoBarController {

    public interface UndoListener {
        void onUndo(Parcelable token);
    }
}
