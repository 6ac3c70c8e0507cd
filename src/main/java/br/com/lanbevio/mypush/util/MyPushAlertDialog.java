/*
 * Builds and shows Android alert dialogs of several shapes: warnings, errors, info boxes, option
 * prompts, list pickers and custom layouts. Each method starts from a fresh AlertDialog.Builder on
 * the stored context. The constructor used sets the shared state: the positive and negative click
 * listeners, and optional button labels that fall back to the ok and cancel strings when null or
 * empty. After a dialog is shown, the platform title divider is looked up by name and tinted light
 * grey. configureAlertDialog applies that same step to any dialog, and buildProgressDialog relies
 * on it.
 */
package br.com.lanbevio.mypush.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import br.com.lanbevio.mypush.R;

import java.util.List;

public class MyPushAlertDialog extends AlertDialog {

    /**
     * Handler for the positive button in the instance show methods; when null the button still
     * appears and simply closes the dialog.
     */
    private DialogInterface.OnClickListener possitiveListener = null;
    private DialogInterface.OnClickListener negativeListener = null;
    /**
     * Used for every builder, resource lookup and inflation in the instance methods, except the
     * two that take their own context parameter.
     */
    private Context context;
    /**
     * Optional label; methods that read it use it only when non-empty, otherwise R.string.ok.
     * showWarning(int, int) and showWarningWithEditText never read it.
     */
    private String positiveButtonText;
    private String negativeButtonText;

    /**
     * Leaves both listeners and both labels null, so buttons show the default strings and only
     * dismiss the dialog.
     */
    public MyPushAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Labels stay null here, so every button falls back to R.string.ok and R.string.cancel.
     */
    public MyPushAlertDialog(Context context, DialogInterface.OnClickListener possitiveAnswer, DialogInterface.OnClickListener negativeListener) {
        super(context);
        possitiveListener = possitiveAnswer;
        this.negativeListener = negativeListener;
        this.context = context;
    }

    public MyPushAlertDialog(Context context, String positiveButtonText, DialogInterface.OnClickListener possitiveAnswer,
                           String negativeButtonText, DialogInterface.OnClickListener negativeListener) {
        super(context);
        possitiveListener = possitiveAnswer;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.negativeListener = negativeListener;
        this.context = context;
    }

    /**
     * Title and message come from string resource ids, and the button labels are fixed to ok and
     * cancel whatever labels were set.
     */
    public void showWarning(int resourseMessage, int resourseTitle) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(resourseTitle);
        builder.setMessage(resourseMessage);

        builder.setPositiveButton(R.string.ok, possitiveListener);

        builder.setNegativeButton(R.string.cancel, negativeListener);

        builder.setCancelable(true);
        // builder.show() creates and displays in one step, so the dialog's views exist for the
        // divider lookup below.
        AlertDialog alert = builder.show();

        View titleView = null;
        // getIdentifier resolves the platform id by name at run time and returns 0 when the
        // running Android has no such id, in which case the tint is skipped; findViewById can
        // still return null if the theme's layout lacks that view.
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alert.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }
    }

    /**
     * Same dialog as showWarning(int, int) with a view inflated from the edittextView layout added
     * below the message.
     */
    public void showWarningWithEditText(int resourseMessage, int resourseTitle, int i, LayoutInflater factory, int edittextView) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(resourseTitle);
        builder.setMessage(resourseMessage);
        // Inflating with a null parent means layout parameters declared on the layout's root
        // element are not applied.
        builder.setView(factory.inflate(edittextView, null));

        builder.setPositiveButton(R.string.ok, possitiveListener);
        builder.setNegativeButton(R.string.cancel, negativeListener);
        builder.setCancelable(true);
        AlertDialog alert = builder.show();

        View titleView = null;
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alert.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }
    }

    /**
     * The layout is set as the dialog view before it is shown, and the divider tint is applied
     * after show(), once its views exist for findViewById.
     */
    public void showDefaultDialog(int resourseTitle, int resourseLayout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(resourseTitle);

        // The custom label wins only when non-empty: positiveButtonText "Send" gives "Send", while
        // null or "" gives the R.string.ok text.
        builder.setPositiveButton(!TextUtils.isEmpty(positiveButtonText) ? positiveButtonText : context.getString(R.string.ok), possitiveListener);

        builder.setNegativeButton(!TextUtils.isEmpty(negativeButtonText) ? negativeButtonText : context.getString(R.string.cancel), negativeListener);

        builder.setCancelable(true);
        AlertDialog alert = builder.create();

        alert.setView(LayoutInflater.from(context).inflate(resourseLayout, null));
        alert.show();

        View titleView = null;
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alert.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }
    }

    /**
     * With isHtml true the message is parsed so tags such as <b> render as styling; with false the
     * string is shown literally, tags included. The shown dialog is returned so the caller can
     * dismiss it or attach listeners.
     */
    public AlertDialog showWarning(String title, String message, boolean isHtml) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(isHtml ? Html.fromHtml(message) : message);

        builder.setPositiveButton(!TextUtils.isEmpty(positiveButtonText) ? positiveButtonText : context.getString(R.string.ok), possitiveListener);

        builder.setNegativeButton(!TextUtils.isEmpty(negativeButtonText) ? negativeButtonText : context.getString(R.string.cancel), negativeListener);

        builder.setCancelable(true);
        AlertDialog alert = builder.show();

        View titleView = null;
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alert.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }

        return alert;
    }

    /**
     * Delegates with isHtml false, so any markup in the message appears as plain text.
     */
    public AlertDialog showWarning(String title, String message) {
        return showWarning(title, message, false);
    }

    /**
     * Single-button variant: only the positive button is added, and negativeListener is never
     * attached.
     */
    public AlertDialog showError(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(!TextUtils.isEmpty(positiveButtonText) ? positiveButtonText : context.getString(R.string.ok), possitiveListener);

        builder.setCancelable(true);
        AlertDialog alert = builder.show();
        View titleView = null;
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alert.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }

        return alert;
    }

    /**
     * Passes a null dismiss listener, which the overload skips.
     */
    public AlertDialog showError(int message) {
        return showError(message, null);
    }

    /**
     * The title is fixed to R.string.alert_title. The dismiss listener is attached after show()
     * and still fires when the dialog later closes through the button or the back key.
     */
    public AlertDialog showError(int message, DialogInterface.OnDismissListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(message);

        builder.setPositiveButton(!TextUtils.isEmpty(positiveButtonText) ? positiveButtonText : context.getString(R.string.ok), possitiveListener);

        builder.setCancelable(true);
        AlertDialog alert = builder.show();

        View titleView = null;
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alert.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }

        // Only a non-null listener is installed, which lets showError(int) pass null.
        if (listener != null) {
            alert.setOnDismissListener(listener);
        }

        return alert;
    }

    /**
     * Same as showWarning(String, String, boolean) but with no negative button.
     */
    public AlertDialog showInfo(String title, String message, boolean isHtml) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(isHtml ? Html.fromHtml(message) : message);

        builder.setPositiveButton(!TextUtils.isEmpty(positiveButtonText) ? positiveButtonText : context.getString(R.string.ok), possitiveListener);

        builder.setCancelable(true);
        AlertDialog alert = builder.show();

        View titleView = null;
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alert.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }

        return alert;
    }

    /**
     * Shows a dialog whose only content is the inflated layout, with no title or message. It
     * returns that inflated view so the caller can reach its child views while the dialog is open.
     */
    public View showInfo(int layoutRid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(!TextUtils.isEmpty(positiveButtonText) ? positiveButtonText : context.getString(R.string.ok), possitiveListener);
        builder.setCancelable(true);

        // Obtaining the inflater from the system service is equivalent to
        // LayoutInflater.from(context), which showDefaultDialog uses.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutRid, null);
        builder.setView(view);
        AlertDialog alert = builder.show();
        View titleView = null;
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alert.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }
        return view;
    }

    public void showDialogOptions(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // setTitle returns the builder, which allows the chained setMessage.
        builder.setTitle(title).setMessage(message);

        builder.setPositiveButton(!TextUtils.isEmpty(positiveButtonText) ? positiveButtonText : context.getString(R.string.ok), possitiveListener);
        builder.setNegativeButton(!TextUtils.isEmpty(negativeButtonText) ? negativeButtonText : context.getString(R.string.cancel), negativeListener);

        builder.setCancelable(true);
        AlertDialog alert = builder.show();

        View titleView = null;
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alert.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }
    }

    /**
     * Static form of the divider tint that every show method performs inline. It must run after
     * the dialog is shown, because before that findViewById finds no views.
     */
    public static void configureAlertDialog(Context context, AlertDialog alert) {
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            View titleView = alert.findViewById(titleID);
            if (titleView != null) {
                titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
            }
        }
    }

    /**
     * Builds, shows and returns a progress dialog whose title and message are resolved from
     * resource ids. It is not cancelable, so back presses do not close it and the caller must call
     * dismiss().
     */
    public static ProgressDialog buildProgressDialog(Context context, int title, int message) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle(context.getResources().getString(title));
        progress.setMessage(context.getResources().getString(message));
        progress.setCancelable(false);

        // show() comes before configureAlertDialog so the divider view already exists when it is
        // looked up.
        progress.show();

        configureAlertDialog(context, progress);

        return progress;
    }

    /**
     * Uses its own context and listeners rather than the fields. The title, positive button and
     * negative button are each added only when their flag is true.
     */
    public void ShowAlertDialogWithListview(Context context, List<String> items, String title, String textPos, String textNeg,
                                            OnClickListener listener, OnClickListener positiveListener, OnClickListener negativeListener,
                                            boolean showTitle, boolean showPositive, boolean showNegative) {
        // setItems needs an array, so the list is copied; an empty list yields a dialog with no
        // rows.
        CharSequence[] Rows = items.toArray(new String[items.size()]);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (showTitle) {
            dialogBuilder.setTitle(title);
        }
        if (showPositive) {
            dialogBuilder.setPositiveButton(textPos, positiveListener);
        }
        if (showNegative) {
            dialogBuilder.setNegativeButton(textNeg, negativeListener);
        }
        // A row click calls listener with the row's index, so tapping the second row gives which =
        // 1, and then the dialog closes.
        dialogBuilder.setItems(Rows, listener);

        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();

        View titleView = null;
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alertDialogObject.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }
    }

    /**
     * Message and both button labels come from resource ids and no title is set; the stored
     * listeners and labels are ignored.
     */
    public void ShowTitlelessDialog(Context context, int positiveText, int negativeText, OnClickListener positiveListener,
                                    OnClickListener negativeListener, int message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message).setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, negativeListener);

        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();

        View titleView = null;
        int titleID = context.getResources().getIdentifier("titleDivider", "id", "android");
        if (titleID != 0) {
            titleView = alertDialogObject.findViewById(titleID);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }
    }
}
