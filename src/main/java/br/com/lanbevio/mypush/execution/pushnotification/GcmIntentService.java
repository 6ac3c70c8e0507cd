/*
 * Handles each incoming GCM message on the IntentService worker thread and releases the receiver's
 * wake lock when done, whatever the outcome. Only regular messages for a logged-in user are acted
 * on. Their "extras" value is split on ";", and two fields mean a channel push while four mean a
 * chat push. A channel push raises the badge, then either posts a notification or vibrates, and
 * always broadcasts the channel id locally. A chat push vibrates or hands a built MessageItem to
 * the app's own notification manager. Channel notifications are rebuilt from every stored
 * notification-counter row and posted under one fixed id.
 */
package br.com.lanbevio.mypush.execution.pushnotification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.NotificationCounterDbHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.NotificationCounterEntity;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;
import br.com.lanbevio.mypush.v2.util.MyPushLocalBroadcastManager;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.extension.pubsub.PubSubGroupChat;
import com.dorrotro.android.data.message.AbstractChat;
import com.dorrotro.android.data.message.MessageItem;
import com.dorrotro.android.data.message.MessageManager;

import java.util.Date;
import java.util.List;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

    /**
     * Every channel notification is posted under this one id, so each new one replaces the last
     * instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG_BADGE = MyPushMainTabbedActivity.class.getSimpleName();

    NotificationCompat.Builder builder;

    private static final String TAG = "GCMIntentService";

    private NotificationManager mNotificationManager;

    /**
     * One bold span reused for the sender prefix of every inbox line.
     */
    private final StyleSpan mBoldSpan = new StyleSpan(Typeface.BOLD);

    public GcmIntentService() {

        super("GcmIntentService");
    }

    /**
     * Bolds the sender ahead of the message, with two spaces between them; sender "news:" and
     * message "hi" give "news:  hi" with its first 5 characters bold. A null or empty sender
     * yields the plain message.
     */
    private SpannableString makeNotificationLine(String sender, String message) {
        final SpannableString sLine;
        if (sender != null && sender.length() > 0) {
            sLine = new SpannableString(String.format("%s  %s", sender, message));
            sLine.setSpan(mBoldSpan, 0, sender.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sLine = new SpannableString(message);
        }
        return sLine;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Only regular GCM
             * messages are handled.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                DebugLog.e("GCMIntentService", "Completed work @ "
                                + SystemClock.elapsedRealtime());

                // Any Throwable from parsing or notifying is caught and logged here, so a
                // malformed payload never skips the wake-lock release after this block.
                try {
                    UserEntity user = UserDbHelper.getUser();
                    // Messages arriving with no logged-in user are dropped without any alert.
                    if (user != null && user.isLoggedIn()) {
                        String ext = extras.getString("extras");
                        // Expected forms are "channelId;flag" for channel pushes and four fields
                        // for chat pushes, where field 2 is a type letter; any other field count
                        // is ignored.
                        String[] arrExtras = null;
                        if (ext != null)
                            arrExtras = ext.split(";");

                        /*
                         * 0 - pushChanel, 1 - background
						 */
                        if (arrExtras != null && arrExtras.length == 2) {
                            // The badge rises before the alert is chosen, so it also counts pushes
                            // that only vibrate.
                            BadgeHelper.setBadge(getApplicationContext());

                            final Long idChannel = Long.parseLong(arrExtras[0]);
                            // Example: "42;1" only vibrates. "42;0" posts a notification unless
                            // channel 42 is open and in the foreground, in which case it also only
                            // vibrates.
                            boolean inBackground = ((Integer.parseInt(arrExtras[1])) == 1);

                            //If the user receiving the PUSH is seeing the screen where the message was send
                            boolean isThisChannelOpenAndForegreound =
                                    (idChannel.longValue() == ChannelActivity.getCurrentOpenedChannelId() &&
                                            ChannelActivity.isInForeground());

                            /*
                             * Send Notification unless the flag is set or the channel is open, else give a little vibrate
                             */
                            if (!inBackground && !isThisChannelOpenAndForegreound) {

                                // getUserPreference defaults to true, so notifications show until
                                // the user turns this setting off.
                                if (getUserPreference(getString(R.string.key_check_box_push_notification_status))) {
                                    sendNotification(
                                            extras.getString("title"),
                                            extras.getString("message"),
                                            idChannel);
                                }

                            } else {
                                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                                // Vibrate for 100 milliseconds
                                v.vibrate(100);
                            }

                            // Sent on every two-field push, whichever alert path was taken.
                            MyPushLocalBroadcastManager.broadcastNewPushReceived(this, idChannel);

                            DebugLog.e("GCMIntentService", "Received: "
                                            + extras.toString()
                            );
                        } else if (arrExtras != null && arrExtras.length == 4) {
                            // Both type checks read field 2, so one letter decides: "U" or "u" is
                            // a user chat, "G" or "g" a group chat, and anything else is ignored.
                            String typeU = arrExtras[2];
                            String typeG = arrExtras[2];

                            boolean isUser = false;
                            boolean isGroup = false;

                            if ("U".equals(typeU) || "u".equals(typeU)) {
                                isUser = true;
                            }
                            if ("G".equals(typeG) || "g".equals(typeG)) {
                                isGroup = true;
                            }

                            if (isUser || isGroup) {
                                // Field 1 set to 1 only vibrates. Any other value shows a chat
                                // notification when that setting, which also defaults to true, is
                                // on.
                                boolean inBackground = ((Integer.parseInt(arrExtras[1])) == 1);

                                if (inBackground) {
                                    Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                                    // Vibrate for 100 milliseconds
                                    v.vibrate(100);
                                } else if (getUserPreference(getString(R.string.key_check_box_chat_notification_status))) {

                                    String account = XmppManager.getLoggedXmppAccount();
                                    // Without a logged XMPP account no chat notification is
                                    // produced.
                                    if (account != null) {
                                        String userName = null;
                                        AbstractChat abstractChat;

                                        if (isUser) {
                                            // A user chat takes its user name from field 3. A
                                            // group chat instead builds its address from field 0
                                            // with a "G:" prefix, for example "G:15".
                                            userName = arrExtras[3];
                                            abstractChat = MessageManager.getInstance().getOrCreateChat(account, XmppManager.getXmppUser(userName));
                                        } else {
                                            String g = "G:" + arrExtras[0];
                                            abstractChat = new PubSubGroupChat(account, XmppManager.getXmppPubSubUser(g));
                                        }

                                        // The message text comes from the "message" extra and is
                                        // timestamped now.
                                        MessageItem messageItem = new MessageItem(abstractChat
                                                , null
                                                , null
                                                , extras.getString("message")
                                                , null
                                                , new Date()
                                                , null
                                                , true
                                                , false
                                                , true
                                                , false
                                                , true
                                                , true
                                                , true
                                                , null
                                                , null);

                                        br.com.lanbevio.mypush.xmpp.manager.NotificationManager.getInstance().
                                                onMessageNotification(messageItem, true);
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    DebugLog.e("GCMIntentService", "Error creating Push Notification", e);
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Put the message into a notification and post it.
     */
    private void sendNotification(String jid, String msg, long idChannel) {

        // The title passed in is stored as the entry's jid next to the message, keyed by the
        // channel id, before all stored entries are read back.
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCounterEntity notificationCounter = new NotificationCounterEntity();
        notificationCounter.setMessage(msg);
        notificationCounter.setJid(jid);
        notificationCounter.setId(idChannel);

        NotificationCounterDbHelper.createIfNotExists(notificationCounter);

        List<NotificationCounterEntity> notificationCounters = NotificationCounterDbHelper.getAllNotifications();
        NotificationCompat.Builder mBuilder;

        // With fewer than two stored entries the title and message are shown directly. From two
        // on, a count summary is shown; 3 entries give "3" followed by the new_notifications
        // string.
        if (notificationCounters.size() < 2) {
            mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(getSmallIcon())
                            .setContentTitle(jid)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                            .setContentText(msg)
                            .setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(getSmallIcon())
                            .setContentTitle("MyPush")
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationCounters.size() + getString(R.string.new_notification)))
                            .setContentText(notificationCounters.size() + getString(R.string.new_notifications))
                            .setColor(getResources().getColor(R.color.colorPrimary));
        }

        // The inbox style set below replaces the big-text style chosen above, so the expanded view
        // lists every stored entry as "title: message".
        final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle("MyPush");
        // Uses the singular string only when exactly one entry is stored.
        inboxStyle.setSummaryText(notificationCounters.size()
                + (notificationCounters.size() == 1 ? (getString(R.string.new_notification)) : (getString(R.string.new_notifications))));

        for (NotificationCounterEntity notifyEntity : notificationCounters) {
            inboxStyle.addLine(makeNotificationLine(notifyEntity.getJid() + ":", notifyEntity.getMessage()));
        }

        // Tapping the notification dismisses it.
        mBuilder.setAutoCancel(true);

        mBuilder.setStyle(inboxStyle);

        /*
         * If Only 1 Notification
         */
        PendingIntent contentIntent;
        // When this channel has exactly one stored entry, a tap opens that channel. Otherwise it
        // opens the main screen on its feed tab.
        if (NotificationCounterDbHelper.getAllNotificationsGroupById(idChannel).size() == 1) {
            String channelName = jid;
            long channelId = NotificationCounterDbHelper.getAllNotificationsGroupById(idChannel).get(0).getId();
            Intent activityIntent = ChannelActivity.getActivityIntent(this, channelName, channelId);

			/* Necessário para abrir a ação Up/Back após o aviso de notificação*/
            Intent backIntent = new Intent(this, MyPushMainTabbedActivity.class);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The two intents form a back stack, so Back from the channel returns to the main
            // screen. FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0,
            // so the new target is used.
            contentIntent = PendingIntent.getActivities(this, 0, new Intent[]{backIntent, activityIntent}, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            Intent intent = new Intent(this, MyPushMainTabbedActivity.class);
            intent.putExtra("EXTRA_GO_FRAGMENT_INDEX", MyPushMainTabbedActivity.FEED_FRAGMENT_INDEX);
            // CLEAR_TOP brings an existing main activity forward instead of stacking another above
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent =
                    PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
        }

        mBuilder.setContentIntent(contentIntent);

        // Waits 100 ms, vibrates 200 ms, pauses 100 ms, then vibrates 500 ms.
        mBuilder.setVibrate(new long[]{100, 200, 100, 500});
        // Cyan light, on for 1000 ms and off for 500 ms.
        mBuilder.setLights(Color.CYAN, 1000, 500);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private int getSmallIcon() {
        // From Lollipop on the dedicated status-bar icon is used; earlier versions use the
        // launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        return useWhiteIcon ? R.drawable.ic_stat_mypush_notification : R.drawable.ic_launcher;
    }

    public boolean getUserPreference(String preference) {
        // Unset preferences read as true, so every notification type starts enabled.
        return SharedPreferencesHelper.getDefaultSharedPreferences(this).getBoolean(preference, true);
    }
}
