/*
 * Posts Android status-bar notifications for chat messages and for the library's notification
 * providers, replacing the library manager through initialize(). updateNotifications shows one
 * notification per provider, with the provider's list position plus 16 as its id.
 * updateMessageNotification handles chat: unless the user preference is off or nothing is pending,
 * it resolves the latest sender's name and calls createNotification, which posts id 3, then
 * refreshes the ongoing notification id 2. The sender name can come back at once or later through
 * a ContactManager listener, so createNotification may run from that callback. The fields
 * recentMessages and recentMessagesMultipleContacts persist between calls and fill the expanded
 * inbox views.
 */
package br.com.lanbevio.mypush.xmpp.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.contact.manager.ContactManager;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;
import br.com.lanbevio.mypush.v2.util.MyPushLocalBroadcastManager;

import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.LogManager;
import com.dorrotro.android.data.SettingsManager;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.connection.ConnectionState;
import com.dorrotro.android.data.message.MessageItem;
import com.dorrotro.android.data.message.chat.ChatManager;
import com.dorrotro.android.data.notification.MessageNotification;
import com.dorrotro.android.data.notification.NotificationItem;
import com.dorrotro.android.data.notification.NotificationProvider;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.android.data.roster.RosterManager;
import com.dorrotro.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class NotificationManager extends com.dorrotro.android.data.notification.NotificationManager {

    private static String TAG = "NotificationManager";

	/**
	 * Texts from the single current sender, kept between calls for the expanded single-contact
	 * view; emptied when a new conversation starts or when several contacts have pending messages.
	 */
	ArrayList<String> recentMessages;
	/**
	 * "name: text" lines kept between calls for the multi-contact view; lines whose name no longer
	 * matches a pending sender are pruned in clearReadMessagesFromMultipleContacts.
	 */
	ArrayList<String> recentMessagesMultipleContacts;
	/**
	 * Names of senders that have pending notifications, rebuilt by fillContacts on each call and
	 * read by containsUser.
	 */
	ArrayList<String> contactsNames;
	/**
	 * One bold span instance, reused for every line makeNotificationLine builds.
	 */
	protected final StyleSpan mBoldSpan = new StyleSpan(Typeface.BOLD);

	/**
	 * The constructor is protected, so this is how the subclass is installed as the active
	 * manager.
	 */
	public static void initialize() {
		initialize(new NotificationManager());
	}

	protected NotificationManager() {
	}

	/**
	 * Defaults to true, so chat notifications stay on until the user unchecks the setting.
	 */
	public boolean getUserChatNotificationPreference(){
		SharedPreferences sharedPref = SharedPreferencesHelper.getDefaultSharedPreferences(application);
		return sharedPref.getBoolean(application.getString(R.string.key_check_box_chat_notification_status), true);
	}

	@Override
	public <T extends NotificationItem> void updateNotifications(NotificationProvider<T> provider, T notify) {
		// The provider must already be registered; its position in providers becomes the
		// notification id.
		int id = providers.indexOf(provider);

        if (id == -1)
			throw new IllegalStateException("registerNotificationProvider() must be called from onLoaded() method.");
        // Ids start at 16, clear of the fixed ids 2 and 3 used for chat; for example, the provider
        // at index 0 gets id 16.
        id = id + 16;

		Notification notification;
		Iterator<? extends NotificationItem> iterator = provider.getNotifications().iterator();
		// The provider has nothing pending, so its notification is removed.
		if (!iterator.hasNext()) {
			notificationManager.cancel(id);
        } else {
            NotificationItem top;
            String ticker;
			// With no new item, the first pending item is shown silently with no ticker; with a
			// new item, that item is shown and its title becomes the ticker, which also enables
			// sound and vibration below.
			if (notify == null) {
                top = iterator.next();
                ticker = null;
			} else {
                top = notify;
                ticker = top.getTitle();
			}
            Intent intent = top.getIntent();
            Log.d("MYPUSH XMPP", "change intent:" + intent.getAction());


            // Request code 0 with FLAG_UPDATE_CURRENT: an equal earlier PendingIntent keeps its
            // identity, but its extras are replaced by this intent's extras.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(application)
                    .setSmallIcon(getSmallIcon())
                    .setTicker(ticker)
                    .setWhen(java.lang.System.currentTimeMillis())
                    .setContentTitle(top.getTitle())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(top.getText()))
                    .setContentText(top.getText())
                    .setContentIntent(PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setColor(application.getResources().getColor(R.color.colorPrimary));

            notification = notificationBuilder.build();

			// Providers that forbid clearing get FLAG_NO_CLEAR, so "clear all" leaves their
			// notification in place.
			if (!provider.canClearNotifications()) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
			}
			// Apply defaults.
			if (ticker != null) {
                // Sound, vibration and light apply only when a new item arrived; refreshing an
                // existing notification stays silent.
                setNotificationDefaults(notification, SettingsManager.eventsVibro(), provider.getSound(), provider.getStreamType());
			}
			// Accept deletion.
            notification.deleteIntent = clearNotifications;
            notify(id, notification);
		}
	}

    /**
     * Lollipop and later use the dedicated status icon; older versions use the launcher icon.
     */
    private int getSmallIcon() {
        boolean lollipopOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        return lollipopOrAbove
                ? R.drawable.ic_stat_mypush_notification
                : R.drawable.ic_launcher;
    }

	@Override
	protected void setNotificationDefaults(Notification notification, boolean vibro, Uri sound, int streamType) {
		// The sound and streamType arguments are not used: the system default notification sound
		// is used every time.
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Cleared first, so DEFAULT_VIBRATE is the only default that can end up set.
		notification.defaults = 0;
		notification.sound = alarmSound;
		if (vibro) {
			// Custom pattern in milliseconds: wait 100, vibrate 200, pause 100, vibrate 500.
			if (SettingsManager.eventsIgnoreSystemVibro())
				notification.vibrate = new long[] { 100, 200, 100, 500 };
			else
				notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (SettingsManager.eventsLightning()) {
			// When enabled, the LED blinks 1000 ms on and 500 ms off.
			notification.ledARGB = 0xFF00FFFF;
			notification.ledOnMS = 1000;
			notification.ledOffMS = 500;
		}
	}

	@Override
	protected void updateMessageNotification(final MessageItem ticker) {
		// get status message
		if (!getUserChatNotificationPreference()) {
			// Chat notifications are turned off, so the chat notification id 3 is removed; in this
			// branch the ongoing notification is not refreshed.
			notificationManager.cancel(3);
		}
		else {
			Collection<String> accountList = AccountManager.getInstance().getAccounts();
			int accountCount = accountList.size();
			boolean started = application.isInitialized();
			int waiting = 0;
			int connecting = 0;
			int connected = 0;
			for (String account : accountList) {
                ConnectionState state = AccountManager.getInstance().getAccount(account)
                        .getState();
				// An account counts as connected once its roster has arrived, whatever its state;
				// otherwise its connection state decides. Connected takes precedence over
				// connecting, then waiting (only after initialization), then offline.
				if (RosterManager.getInstance().isRosterReceived(account)) {
					connected++;
				} else if (state == ConnectionState.connecting
						|| state == ConnectionState.authentication) {
					connecting++;
				} else if (state == ConnectionState.waiting) {
					waiting++;
				}
			}

			String status;
			// Example: 2 accounts, 1 with a roster, gives the "connected" plural form filled with
			// 1 and 2.
			if (connected > 0) {
				status = String.format(
                        StringUtils.getQuantityString(application.getResources(),
								R.array.connection_state_connected, connected), connected,
						accountCount,
                        StringUtils.getQuantityString(application.getResources(),
                                R.array.account_quantity, accountCount));
			} else if (connecting > 0) {
                status = String.format(
                        StringUtils.getQuantityString(application.getResources(),
								R.array.connection_state_connecting, connecting), connecting,
						accountCount,
                        StringUtils.getQuantityString(application.getResources(),
                                R.array.account_quantity, accountCount));
			} else if (waiting > 0 && started) {
                status = String.format(
                        StringUtils.getQuantityString(application.getResources(),
								R.array.connection_state_waiting, waiting), waiting, accountCount,
                        StringUtils.getQuantityString(application.getResources(),
                                R.array.account_quantity, accountCount));
			} else {
				status = application.getString(R.string.connection_state_offline,
						accountCount,
                        StringUtils.getQuantityString(application.getResources(),
                                R.array.account_quantity_offline, accountCount));
			}



			// message
			if (messageNotifications.isEmpty()) {
				// Nothing is pending, so the chat notification is removed.
				notificationManager.cancel(3);
			} else {
                // Unread total across all senders; for example, pending counts of 2 and 3 give 5.
                int messageCount = 0;
				for (MessageNotification notification : messageNotifications) {
                    messageCount += notification.getCount();
				}
				// The last entry in the list is the latest sender, and it supplies the account,
				// user, text and timestamp.
				final MessageNotification message = messageNotifications.get(messageNotifications.size() - 1);

				// A final copy so the anonymous listener below can capture it.
				final int finalMessageCount = messageCount;
                // getBestContact returns a contact now and may answer later through onResponse. If
                // the returned contact is not synced, the notification is posted only from that
                // callback.
                AbstractContact contact = ContactManager.getInstance().getBestContact(message.getAccount(),
                        message.getUser(), new ContactManager.Listener<AbstractContact>() {
                            @Override
                            public void onResponse(Object request, AbstractContact response) {
                                DebugLog.e(TAG, "response: " + response.getAbbrvName());
                                createNotification(response.getAbbrvName(), ticker, message, finalMessageCount);
                            }
                        });
                String name = null;
                if (contact.isSync()){
                    DebugLog.e(TAG, "contact isSync");
                    name = contact.getAbbrvName();
                    createNotification(name, ticker, message,messageCount);
                }
			}

			// persistent notification
			persistentNotification(ticker);
		}

	}

	private void createNotification(String name, MessageItem ticker, MessageNotification message, int messageCount){

		Notification notification;
		PendingIntent contentIntent;
		// A single pending notification means one sender; more than one means several contacts.
		// The two flags are always opposites.
		boolean isAllMessagesFromTheSameUser = (messageNotifications.size() > 1)? false:true;
        boolean isFromMultipleContacts = (messageNotifications.size() > 1)? true:false;

        String notificationTitle;
		// The title is the sender's name for a single sender, otherwise the application name.
		if (isAllMessagesFromTheSameUser) notificationTitle = name;
		else notificationTitle = application.getString(R.string.application_name);


        if (recentMessages == null)initializeRecentMessages();
        if (isAllMessagesFromTheSameUser) {
            // A count of 1 from the single sender, with older lines still stored, means a new
            // conversation, so the old lines are dropped before the new text is added.
            if (message.getCount() ==1 && recentMessages.size()>1) clearRecentMessages();
            recentMessages.add(message.getText());
        } else clearRecentMessages();


        if (recentMessagesMultipleContacts == null)initializeRecentMessagesMultiple();
        // Each call appends one line; lines from senders that are no longer pending are pruned
        // right after.
        recentMessagesMultipleContacts.add(name+": "+message.getText());
        clearReadMessagesFromMultipleContacts();

        String summary;
		// Only one message, with text display allowed for that chat, shows the trimmed text; any
		// other case shows counts.
		if (messageCount == 1
                && ChatManager.getInstance().isShowText(message.getAccount(),
                message.getUser())) {
			summary = trimText(message.getText());
        } else {
			String status;
			if (messageCount > 1 && isAllMessagesFromTheSameUser){
				// Example: 3 messages from one sender give "3 " followed by the new_messages
				// string.
				status = messageCount + " " + application.getString(R.string.new_messages);
			} else {
				status = application.getString(R.string.chat_status,
                        messageCount,
                        StringUtils
                                .getQuantityString(application.getResources(),
										R.array.chat_message_quantity, messageCount),
                        messageNotifications.size(),
                        StringUtils
                                .getQuantityString(application.getResources(),
										R.array.chat_contact_quantity,
										messageNotifications.size()));
			}
			summary = status;
		}

		// Tells local listeners that a chat notification arrived, before the notification is
		// built.
		MyPushLocalBroadcastManager.broadcastNewChatNotificationReceived(MyPushApplication.getInstance());

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(application)
                .setSmallIcon(getSmallIcon())
                .setContentTitle(notificationTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(summary))
                .setContentText(summary)
                .setWhen(message.getTimestamp().getTime())
				.setColor(application.getResources().getColor(R.color.colorPrimary));

		// The InboxStyle replaces the BigTextStyle set above. A single sender gets it only with
		// more than one message; several senders always get it.
		if (messageCount > 1 && isAllMessagesFromTheSameUser && !isFromMultipleContacts) {
            createMultilineNotificationForSingleContact(notificationTitle, summary, notificationBuilder);
        } else if (isFromMultipleContacts){
            createMultilineNotificationForMultipleContacts(notificationTitle, summary, notificationBuilder);
		}

        // Users with a phone number who have one sender and an initialized app open that chat on
        // top of the main activity. Its back stack goes through the main activity, and
        // FLAG_ONE_SHOT lets the intent fire only once.
        UserEntity user = UserDbHelper.getUser();
        if (user.getPhone() != null && user.getPhone().length() != 0) {
			if (Application.getInstance().isInitialized() && messageNotifications.size() == 1) {
                Intent chatIntent = ContactChatViewer.createClearTopIntentClearBadge(application.getApplicationContext(), message.getAccount(),
                        message.getUser(), messageCount);

                Intent backIntent = new Intent(application, MyPushMainTabbedActivity.class);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contentIntent = PendingIntent.getActivities(application, 0,
                        new Intent[]{backIntent, chatIntent}, PendingIntent.FLAG_ONE_SHOT);
            } else {
                // Otherwise the main activity opens directly on the chat tab.
                Intent mainTabbedActivity = MyPushMainTabbedActivity.getActivityIntentWithFragmentIndex(application, MyPushMainTabbedActivity.CHAT_FRAGMENT_INDEX);
                contentIntent = PendingIntent.getActivity(application, 0, mainTabbedActivity,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
		} else {
            // Users without a phone number get an explicit intent whose action and extra tell the
            // main activity to switch to the chat tab.
            Intent mainTabbedActivity = new Intent(application, MyPushMainTabbedActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("EXTRA_GO_FRAGMENT_INDEX", MyPushMainTabbedActivity.CHAT_FRAGMENT_INDEX); //1 -> chat tab fragment
            mainTabbedActivity.putExtras(extras);
            mainTabbedActivity.setAction("INTENT_ACTION_CHANGE_FRAGMENT");

            contentIntent = PendingIntent.getActivity(application, 0, mainTabbedActivity,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

		notification = notificationBuilder.build();

		// Update ticker.
		if (Application.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !SettingsManager.eventsPersistent()) {
            // Before ICS, or with the persistent notification off, the ticker goes on this
            // notification; otherwise persistentNotification receives it.
            updateNotification(notification, ticker);
		}

		// Set after build(), so these override whatever the builder produced.
		notification.icon = getSmallIcon();
        notification.contentIntent = contentIntent;
		// Accept notification removal.
        notification.deleteIntent = clearNotifications;
		// A failure to post is logged rather than passed to the caller.
		try {
            notify(3, notification);
		} catch (RuntimeException e) {
			LogManager.exception(this, e);
		}
	}

    /**
     * Rebuilds the inherited ongoing notification id 2 on each call: it cannot be dismissed, and
     * its sound, defaults and ticker are reset. On ICS and later it takes the ticker when enabled,
     * mirroring the check in createNotification, and it is cancelled when the setting is off. Any
     * exception is logged.
     */
    @SuppressWarnings("deprecation")
	private void persistentNotification(MessageItem ticker) {
		try {
			// Update ticker.
            persistentNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			persistentNotification.defaults = 0;
			persistentNotification.sound = null;
			persistentNotification.tickerText = null;
            persistentNotification.icon = R.drawable.ic_stat_mypush_notification;
			if (Application.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && SettingsManager.eventsPersistent()) {
                updateNotification(persistentNotification, ticker);
			}
			if (SettingsManager.eventsPersistent()) {
                notify(2, persistentNotification);
			} else {
				notificationManager.cancel(2);
			}
        } catch (Exception e) {
			LogManager.exception(this, e);
        }
    }

	/**
	 * Creates format bold line.
	 */
	protected SpannableString makeNotificationLine(String title, String text) {
		SpannableString result;

        // Example: title "Ann" and text "hi" give "Ann hi", with characters 0 to 3 bold; a null or
        // empty title returns the text unstyled.
        if (title != null && title.length() > 0) {
			result = new SpannableString(String.format("%s %s", title, text));
            result.setSpan(mBoldSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			result = new SpannableString(text);
		}
		return result;
	}

	private void initializeRecentMessages(){
		recentMessages = new ArrayList<String>();
	}
	private void initializeContactsNames(){
		contactsNames = new ArrayList<String>();
	}
	private void initializeRecentMessagesMultiple(){
		recentMessagesMultipleContacts = new ArrayList<String>();
	}
	private void clearRecentMessages(){
		DebugLog.e(TAG, "clearRecentMessages");
		if ((recentMessages != null || !recentMessages.isEmpty())) {
			recentMessages.clear();
			DebugLog.e(TAG, "recenteMessages.clear()");
		}
	}
	/**
	 * First rebuilds contactsNames, then drops each multi-contact line that contains none of those
	 * names. The match is by substring, so the name "Ann" also keeps lines starting with "Anna:".
	 */
	private void clearReadMessagesFromMultipleContacts() {
		DebugLog.e(TAG, "clearReadMessagesFromMultipleContacts");

		fillContacts();
		ArrayList<String> itemsToRemove = new ArrayList<String>();
		if ((recentMessagesMultipleContacts != null && !recentMessagesMultipleContacts.isEmpty())) {
			for (String message : recentMessagesMultipleContacts) {
				boolean isPresent = containsUser(message);
				if (!isPresent) itemsToRemove.add(message);
			}
			if (itemsToRemove != null && !itemsToRemove.isEmpty()) {
				// Index-based removal: the i-- step revisits the element that shifted into
				// position i.
				for (int i = 0; i < recentMessagesMultipleContacts.size(); i++) {
					for (String j : itemsToRemove) {
						if (j.contains(recentMessagesMultipleContacts.get(i))) {
							recentMessagesMultipleContacts.remove(i);
							i--;
							break;
						}
					}
				}
				itemsToRemove.clear();
			}
		}
	}

	/**
	 * Only synced contacts add a name, and each name is added once.
	 */
	private void fillContacts(){
		if (contactsNames == null) initializeContactsNames();
		if (!contactsNames.isEmpty() || contactsNames != null) contactsNames.clear();
		for (MessageNotification messageNotification: messageNotifications) {
            AbstractContact c = ContactManager.getInstance().getBestContact(messageNotification.getAccount(),
                    messageNotification.getUser(), null);
			if (c != null && c.isSync()) {
				if (!contactsNames.contains(c.getAbbrvName())) {
					contactsNames.add(c.getAbbrvName());
					continue;
				}
				if (c != null && !c.isSync()) {
					contactsNames.add(application.getString(R.string.name_unavailable));
				}
			}
		}
	}

	/**
	 * True when any current sender name occurs anywhere in s.
	 */
	private boolean containsUser(String s){
		boolean isPresent = false;
		for (String c: contactsNames){
			if (s.contains(c)) isPresent = true;
		}
		return isPresent;
	}

	/**
	 * Duplicates are pruned from the field itself before the lines are added; autoCancel removes
	 * the notification when it is tapped.
	 */
	private void createMultilineNotificationForMultipleContacts(String title, String summary, NotificationCompat.Builder notificationBuilder){
        DebugLog.e(TAG, "createMultilineNotificationForMultipleContacts");

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(title);
		inboxStyle.setSummaryText(summary);
		for (String s: recentMessagesMultipleContacts){
			DebugLog.e(TAG, s);
		}
		recentMessagesMultipleContacts = duplicatedMessage(recentMessagesMultipleContacts);
		for (String s: recentMessagesMultipleContacts) {
			inboxStyle.addLine(s);
		}
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setStyle(inboxStyle);
	}

	/**
	 * Same layout as the multi-contact version, built from recentMessages, the single sender's
	 * texts.
	 */
	private void createMultilineNotificationForSingleContact(String title, String summary, NotificationCompat.Builder notificationBuilder){
		DebugLog.e(TAG, "createMultilineNotificationForSingleContact");

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(title);
		inboxStyle.setSummaryText(summary);
		for (String s: recentMessages){
			DebugLog.e(TAG, s);
		}
		recentMessages = duplicatedMessage(recentMessages);
		for (String s: recentMessages) {
			inboxStyle.addLine(s);
		}
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setStyle(inboxStyle);
	}

	/**
	 * Removes any later entry equal to an earlier one, with or without a trailing "...". The list
	 * is changed in place and also returned. Example: ["hi...", "hi", "yo"] gives the base "hi",
	 * which removes "hi" and leaves ["hi...", "yo"].
	 */
	private ArrayList<String> duplicatedMessage(ArrayList<String> message){
		DebugLog.e(TAG, "duplicatedMessage");

		if (message.size()<2) DebugLog.e(TAG, "message.size < 2");
		else {
			for (int i = 0; i < message.size() - 1; i++) {
				String elemVal = message.get(i).replace("...", "");

				String elemPoints = elemVal +"...";
				for (int j = i+1; j < message.size(); j++) {
					if (message.get(j).equals(elemVal) || message.get(j).equals(elemPoints)) {
						message.remove(j);
						// Steps back because the next element has shifted into position j.
						j -= 1;
						// Fewer than two entries cannot hold a duplicate, so the method returns
						// early.
						if (message.size() < 2) {
							return message;
						}
					}
				}
			}
		}
		return message;

	}
}
