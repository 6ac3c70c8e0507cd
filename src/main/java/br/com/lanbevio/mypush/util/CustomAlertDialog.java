/*
 * Builds and shows simple alert dialogs that have a single OK button, keeping the Context beside
 * the AlertDialog so resources can be read later. Every build overload ends in the five-argument
 * form, which sets the title, message, cancelability and OK listener. Volley errors are first
 * turned into a localized message by getLocaleErrorMessage. Calling show() displays the dialog and
 * then recolors its title divider, which can only be found once the dialog's views exist.
 */
package br.com.lanbevio.mypush.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.ApiStatusError;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

public class CustomAlertDialog {

    Context mContext;
    AlertDialog mDialog;

    protected CustomAlertDialog(Context context, AlertDialog dialog) {
        mContext = context;
        mDialog = dialog;
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    /*
     * Create the dialog using the default "OK" button.
     */
    public static CustomAlertDialog build(Context context, String title, String message, boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, listener)
                .setTitle(title)
                .setCancelable(cancelable)
                .setMessage(message)
                .create();

        return new CustomAlertDialog(context, alertDialog);
    }

    public static CustomAlertDialog build(Context context, int title, int message, boolean cancelable) {
        // Resolves both string resource ids and passes a null listener, so the OK button only
        // dismisses the dialog.
        return build(context, context.getString(title), context.getString(message), cancelable, null);
    }

    public static CustomAlertDialog build(Context context, int title, VolleyError error) {
        return build(context, context.getString(title), error);
    }

    public static CustomAlertDialog build(Context context, String title, VolleyError error) {
        return build(context, title, getLocaleErrorMessage(context, error), true, null);
    }

    public static CustomAlertDialog build(Context context, String title, String message, boolean cancelable) {
        return build(context, title, message, cancelable, null);
    }

    public void show() {
        mDialog.show();

        // The divider is looked up by name in the platform package; getIdentifier returns 0 when
        // no such id exists, and findViewById can still return null, so both are checked before
        // recoloring.
        int titleID = mContext.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            View titleView = mDialog.findViewById(titleID);
            if (titleView != null) {
                titleView.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
            }
        }
    }


    /**
     * Picks the message by error class, checked in order: no connection, then authentication
     * failure, then an ApiStatusError's own localized text; any other VolleyError gets the default
     * message.
     */
    public static String getLocaleErrorMessage(Context ctx, VolleyError error) {
        return error instanceof NoConnectionError ?
                ctx.getString(R.string.no_connection_error) : error instanceof AuthFailureError ?
                ctx.getString(R.string.invalid_credentials) : error instanceof ApiStatusError ?
                ((ApiStatusError) error).getLocaleErrorMessage(ctx) : ctx.getString(R.string.default_error);
    }
}
