/*
 * Opens a message's downloaded attachment according to the attach type of its MIME type. Images
 * open in the app's ImageDisplayActivity. Video, audio and files go to ACTION_VIEW, but only after
 * hasResponder finds an activity for the intent. Otherwise a warning dialog offers a store search
 * for that MIME type, which opens in the Play Store app when it is installed and in the browser
 * otherwise.
 */
package br.com.lanbevio.mypush.chat.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;

import com.dorrotro.android.data.message.AttachManager;
import com.dorrotro.android.data.message.AttachManager.AttachFileType;
import com.dorrotro.android.data.message.MessageItem;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Show to user doc's options to open
 *
 */
public class OpenAttachMessageHelper {

    /**
     * The %s in both store addresses is filled with the attachment's MIME type as the search
     * query.
     */
    private static final String GOOGLE_PLAY_INTENT = "market://search?q=%s&c=apps";
    private static final String GOOGLE_PLAY_LINK = "https://play.google.com/store/search?q=%s&c=apps";

    private static final Map<String, String> docIntentTypes  = new HashMap<String, String>(){{
                                                                                                put("application/msword", "application/msword");
                                                                                                put("application/vnd.openxmlformats-officedocument.wordprocessingml.document",  "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                                                                                                put("text/rtf","text/*");
                                                                                                put("text/plain","text/*");
                                                                                            }};

    /**
     * Opens the attachment of the message with a suitable application
     *
     * @param context {@link Context}
     * @param item {@link  MessageItem}
     */
    public static void openAttachMessage(Context context, MessageItem item) {
        // A message with no local URI, for example one not yet downloaded, opens nothing.
        if (!TextUtils.isEmpty(item.getLocalUri())) {
            AttachFileType type = AttachManager.getInstance().getAttachType(item.getMimeType());
            if (AttachFileType.IMAGE == type) {
                Intent intent = new Intent(context, ImageDisplayActivity.class);
                intent.putExtra("image", item.getLocalUri());
                context.startActivity(intent);
            } else if (AttachFileType.VIDEO == type || AttachFileType.AUDIO == type) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLocalUri()));

                intent.setDataAndType(Uri.parse(item.getLocalUri()), AttachFileType.VIDEO == type ? "video/*" : "audio/*");
                if(hasResponder(context, intent)) {
                    context.startActivity(intent);
                } else {
                    showOpenStoreDialog(context,item.getMimeType());
                }
            } else if (AttachFileType.FILE == type) {
                File file = new File(item.getLocalUri());
                // For documents the local URI is taken as a file path and turned into a file URI.
                Uri uri = Uri.fromFile(file);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                String intentType;
                if(docIntentTypes.containsKey(item.getMimeType())) {
                    intentType = docIntentTypes.get(item.getMimeType());
                } else {
                    intentType = item.getMimeType();
                }
                intent.setDataAndType(uri, intentType);
                // Resolving first means startActivity is only called when some activity can handle
                // the intent; otherwise the store dialog is offered.
                if(hasResponder(context, intent)) {
                    context.startActivity(intent);
                } else {
                    showOpenStoreDialog(context,item.getMimeType());
                }
            }
        }
    }

    /**
     * Verify if some activity responds to the intent
     *
     * @param context context
     * @param intent intent
     * @return true when at least one activity can handle the intent
     */
    private static boolean hasResponder(final Context context, final Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> responders = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        // Only default-category activities count, as startActivity requires them.
        return responders.size() > 0;
    }

    /**
     * Shows the dialog that redirects to the store
     *
     * @param context context
     * @param mimeType file type
     */
    private static void showOpenStoreDialog(final Context context, final String mimeType) {
        // The dialog's store button runs the store search for the same MIME type.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openGooglePlayStore(context,mimeType);
            }
        };

        String noneFound = context.getString(R.string.chat_media_none_app_found);
        String noneFoundTitle = context.getString(R.string.chat_media_none_app_found_title);
        String goStore = context.getString(R.string.chat_media_none_app_found_go);

        new MyPushAlertDialog(context,goStore, onClickListener, null, null).showWarning(noneFoundTitle,noneFound, true);
    }

    /**
     * Redirect to Google Play Store and search an application that opens this file type
     *
     * @param context {@link  Context}
     * @param mimeType File Type
     */
    private static void openGooglePlayStore(Context context, String mimeType) {
        // The market: URI is resolved first so the store app's own activity can be targeted by
        // package and class name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(GOOGLE_PLAY_INTENT, mimeType)));
        List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
        boolean marketFound = false;
        for (ResolveInfo otherApp: otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // NEW_TASK lets the store start even when the given context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(componentName);
                context.startActivity(intent);
                marketFound = true;
                break;
            }
        }

        // When no activity of the store package resolved, the search falls back to the https store
        // page.
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format(GOOGLE_PLAY_LINK, mimeType)));
            context.startActivity(webIntent);
        }
    }
}
