/*
 * Keeps one MessageNotification per chat in messageNotifications, ordered so that the last entry
 * holds the newest message. Each change rebuilds and posts one summary notification under
 * MESSAGE_NOTIFICATION_ID. Dismissing that notification fires a package-only broadcast, and the
 * receiver the constructor registers empties the list through onClearNotifications. Each
 * provider's notification id is its list position plus 16. Every post goes through notify, which a
 * subclass put in place with initialize can override.
 */
package com.dorrotro.android.data.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.net.Uri;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.message.MessageItem;
import com.dorrotro.android.data.message.chat.ChatManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The chat notifications: one for the unread messages (id 3), one ongoing status notification
 * (id 2) and one per registered provider. The app may put a subclass in place with initialize.
 */
public class NotificationManager {

    private static final int MESSAGE_NOTIFICATION_ID = 3;
    /**
     * Text longer than this is cut to this many characters and ends with "...".
     */
    private static final int MAX_TEXT_LENGTH = 200;
    /**
     * The intent built with this action is limited to this package through setPackage.
     */
    private static final String ACTION_CLEAR = "com.dorrotro.android.data.notification.CLEAR";

    private static NotificationManager instance;

    protected final Application application;
    protected final android.app.NotificationManager notificationManager;
    protected final List<NotificationProvider<? extends NotificationItem>> providers =
            new ArrayList<NotificationProvider<? extends NotificationItem>>();
    protected final List<MessageNotification> messageNotifications = new ArrayList<MessageNotification>();
    protected final PendingIntent clearNotifications;
    protected final Notification persistentNotification;

    public static void initialize(NotificationManager notificationManager) {
        // Kept only while the Application instance is unchanged; getInstance replaces it
        // otherwise.
        instance = notificationManager;
    }

    /**
     * The one put in place for the current application, else a plain one.
     */
    public static synchronized NotificationManager getInstance() {
        // If the stored manager was built for an earlier Application instance, a plain manager is
        // made for the current one.
        if (instance == null || instance.application != Application.getInstance())
            instance = new NotificationManager();
        return instance;
    }

    /**
     * Every manager built registers its own receiver for the clear action.
     */
    protected NotificationManager() {
        application = Application.getInstance();
        notificationManager = (android.app.NotificationManager) application
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 and an immutable intent; when fired by dismissal, it reaches the receiver
        // registered below.
        clearNotifications = PendingIntent.getBroadcast(application, 0,
                new Intent(ACTION_CLEAR).setPackage(application.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        persistentNotification = new Notification();
        BroadcastReceiver clearReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onClearNotifications();
            }
        };
        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) on, so older systems use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            application.registerReceiver(clearReceiver, new IntentFilter(ACTION_CLEAR), Context.RECEIVER_NOT_EXPORTED);
        else
            application.registerReceiver(clearReceiver, new IntentFilter(ACTION_CLEAR));
    }

    public void registerNotificationProvider(NotificationProvider<? extends NotificationItem> provider) {
        providers.add(provider);
    }

    /**
     * Shows the provider's newest notification, or notify (with sound) when given.
     */
    public <T extends NotificationItem> void updateNotifications(NotificationProvider<T> provider, T notify) {
        // The id depends on registration order: the first provider gets 16, the second 17. A
        // provider not registered gets -1 + 16 = 15.
        int id = providers.indexOf(provider) + 16;
        Iterator<T> iterator = provider.getNotifications().iterator();
        // A provider with nothing to show has its notification cancelled.
        if (!iterator.hasNext()) {
            notificationManager.cancel(id);
            return;
        }
        // A given notify item takes precedence over the first item the provider lists.
        NotificationItem top = notify == null ? iterator.next() : notify;
        // All providers use request code 0 with FLAG_UPDATE_CURRENT, so an equal intent keeps only
        // the latest extras.
        Notification notification = new Notification.Builder(application)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(top.getTitle())
                .setContentText(top.getText())
                .setContentIntent(PendingIntent.getActivity(application, 0, top.getIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Sound and vibration are added only for a new item, so a plain refresh stays silent.
        if (notify != null)
            setNotificationDefaults(notification, true, provider.getSound(), provider.getStreamType());
        notify(id, notification);
    }

    @SuppressWarnings("deprecation")
    protected void setNotificationDefaults(Notification notification, boolean vibro, Uri sound, int streamType) {
        // These deprecated fields are written directly; vibro selects DEFAULT_VIBRATE and nothing
        // else.
        notification.sound = sound;
        notification.audioStreamType = streamType;
        notification.defaults = vibro ? Notification.DEFAULT_VIBRATE : 0;
    }

    /**
     * A message has come: it is counted in its chat's notification, which is shown again.
     */
    public void onMessageNotification(MessageItem messageItem, boolean addNotification) {
        // When false, the message is neither counted nor shown.
        if (!addNotification)
            return;
        String account = messageItem.getChat().getAccount();
        String user = messageItem.getChat().getUser();
        MessageNotification messageNotification = null;
        // Every entry is checked; the list holds at most one entry per chat, because a matching
        // entry is removed before it is added back.
        for (MessageNotification item : messageNotifications)
            if (item.getAccount().equals(account) && item.getUser().equals(user))
                messageNotification = item;
        if (messageNotification == null) {
            // A new entry starts at count 0, so addMessage brings it to 1.
            messageNotification = new MessageNotification(account, user, null, null, 0);
        } else {
            messageNotifications.remove(messageNotification);
        }
        messageNotification.addMessage(messageItem.getText(), messageItem.getTimestamp());
        // The last entry is the chat with the newest message.
        messageNotifications.add(messageNotification);
        updateMessageNotification(messageItem);
    }

    /**
     * Removes every entry of the chat; the notification is rebuilt only when one was removed.
     */
    public void removeMessageNotification(String account, String user) {
        Iterator<MessageNotification> iterator = messageNotifications.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            MessageNotification item = iterator.next();
            if (item.getAccount().equals(account) && item.getUser().equals(user)) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed)
            updateMessageNotification(null);
    }

    /**
     * Called by the receiver when the user dismisses the notification, and it can also be called
     * directly.
     */
    public void onClearNotifications() {
        messageNotifications.clear();
        updateMessageNotification(null);
    }

    /**
     * Shows the unread messages, or removes their notification when there are none.
     *
     * @param ticker the message that has just come, or null.
     */
    protected void updateMessageNotification(MessageItem ticker) {
        // No unread chats means the message notification is removed.
        if (messageNotifications.isEmpty()) {
            notificationManager.cancel(MESSAGE_NOTIFICATION_ID);
            return;
        }
        MessageNotification last = messageNotifications.get(messageNotifications.size() - 1);
        // Sums every chat's count. For example, 3 messages in one chat and 1 in another give 4,
        // shown as the text "4". Text is shown only when the total is 1 and the chat allows it.
        int count = 0;
        for (MessageNotification item : messageNotifications)
            count += item.getCount();
        Notification notification = new Notification.Builder(application)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(last.getUser())
                .setContentText(count == 1 && ChatManager.getInstance().isShowText(last.getAccount(), last.getUser())
                        ? trimText(last.getText()) : String.valueOf(count))
                .setWhen(last.getTimestamp().getTime())
                .setDeleteIntent(clearNotifications)
                .build();
        // The ticker is set before posting, so it applies to this notification only.
        updateNotification(notification, ticker);
        notify(MESSAGE_NOTIFICATION_ID, notification);
    }

    /**
     * Sets the ticker to the message that has just come, if its chat may show its text.
     */
    @SuppressWarnings("deprecation")
    protected void updateNotification(Notification notification, MessageItem ticker) {
        // A missing message, or a chat whose text is hidden, leaves no ticker.
        notification.tickerText = ticker == null || !ChatManager.getInstance().isShowText(
                ticker.getChat().getAccount(), ticker.getChat().getUser()) ? null : trimText(ticker.getText());
    }

    protected String trimText(String text) {
        // For example, 250 characters become the first 200 plus "...", 203 in all; null passes
        // through unchanged.
        if (text != null && text.length() > MAX_TEXT_LENGTH)
            return text.substring(0, MAX_TEXT_LENGTH) + "...";
        return text;
    }

    protected void notify(int id, Notification notification) {
        // Subclasses can override notify to change how every notification is posted.
        notificationManager.notify(id, notification);
    }
}
