/*
 * Shows a message as a Snackbar anchored to a given view on API level 8 (Froyo) and above, and as
 * a Toast from the given context below that level. The long and short variants differ only in
 * their duration constants.
 */
package br.com.lanbevio.mypush.v2.generic.helper;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

public class ToastOrSnackBarMessageHelper {

    public static void makeLongMessageAndShow(Context context, View viewForSnack, String message) {
        // On this path only viewForSnack is used, and Snackbar.make needs it to sit inside a view
        // hierarchy; context matters only for the Toast branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Snackbar.make(viewForSnack, message, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void makeShortMessageAndShow(Context context, View viewForSnack, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            Snackbar.make(viewForSnack, message, Snackbar.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
