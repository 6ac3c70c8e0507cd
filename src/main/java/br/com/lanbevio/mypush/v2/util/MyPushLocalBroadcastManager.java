/*
 * Defines action names and extra keys for in-process broadcasts, plus one sender method per event.
 * Each sender builds an Intent for its action, adds a long extra when the event is about a push or
 * channel, and sends it through LocalBroadcastManager. Only receivers registered in this app
 * process get it. Receivers must register for the same action strings and read extras with the
 * matching EXTRA_ key as a long.
 */
package br.com.lanbevio.mypush.v2.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class MyPushLocalBroadcastManager {
    public static final String BROADCAST_REFRESH_TIMELINE = "BROADCAST_REFRESH_TIMELINE";
    /**
     * Unlike its neighbors, the value is not the constant's name, so receivers must register for
     * the literal "loggedOut".
     */
    public static final String BROADCAST_LOGOUT = "loggedOut";
    public static final String BROADCAST_UPDATE_BADGES = "BROADCAST_UPDATE_BADGES";
    public static final String BROADCAST_NEW_CHAT_NOTIFICATION_RECEIVED = "BROADCAST_NEW_CHAT_NOTIFICATION_RECEIVED";
    public static final String BROADCAST_TIMELINE_CLEARED = "BROADCAST_TIMELINE_CLEARED";

    public static final String BROADCAST_PUSH_REMOVED = "BROADCAST_PUSH_REMOVED";
    public static final String EXTRA_PUSH_REMOVED_PUSHID = "EXTRA_PUSH_REMOVED_PUSHID";

    public static final String BROADCAST_NEW_PUSH_RECEIVED = "BROADCAST_NEW_PUSH_RECEIVED";
    public static final String EXTRA_NEW_PUSH_RECEIVED_CHANNELID = "EXTRA_NEW_PUSH_RECEIVED_CHANNELID";

    public static final String BROADCAST_REFRESH_CONTACT_LIST = "BROADCAST_REFRESH_CONTACT_LIST";

    public static final String BROADCAST_PUSH_COMMENTED = "BROADCAST_PUSH_COMMENTED";
    public static final String EXTRA_PUSH_COMMENTED_PUSHID = "EXTRA_PUSH_COMMENTED_PUSHID";

    public static final String BROADCAST_PUSH_LIKED = "BROADCAST_PUSH_LIKED";
    public static final String EXTRA_PUSH_LIKED_PUSHID = "EXTRA_PUSH_LIKED_PUSHID";

    /**
     * sendBroadcast returns before any receiver runs; receivers are called later on the main
     * thread.
     */
    public static void broadcastRefreshTimeline(Context context) {
        Intent intent = new Intent(MyPushLocalBroadcastManager.BROADCAST_REFRESH_TIMELINE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastNewChatNotificationReceived(Context context) {
        Intent broadcastIntent = new Intent(BROADCAST_NEW_CHAT_NOTIFICATION_RECEIVED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    public static void broadcastUpdateBadges(Context context) {
        // Sends the literal "CHAT_LIST_IS_UPDATED", so badge receivers must register for that
        // exact string to get this event.
        Intent broadcastIntent = new Intent("CHAT_LIST_IS_UPDATED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    public static void broadcastTimelineCleared(Context context) {
        Intent broadcastIntent = new Intent(BROADCAST_TIMELINE_CLEARED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    public static void broadcastPushRemoved(Context context, long pushId) {
        Intent intent = new Intent(MyPushLocalBroadcastManager.BROADCAST_PUSH_REMOVED);
        // Stored as a long; a receiver reading it with getIntExtra would get only its default
        // value.
        intent.putExtra(MyPushLocalBroadcastManager.EXTRA_PUSH_REMOVED_PUSHID, pushId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastNewPushReceived(Context context, long channelId) {
        Intent intent = new Intent(MyPushLocalBroadcastManager.BROADCAST_NEW_PUSH_RECEIVED);
        // The extra holds a channel id rather than a push id, so listeners can refresh just that
        // channel.
        intent.putExtra(EXTRA_NEW_PUSH_RECEIVED_CHANNELID, channelId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastPushCommented(Context context, long pushId) {
        Intent intent = new Intent(MyPushLocalBroadcastManager.BROADCAST_PUSH_COMMENTED);
        intent.putExtra(MyPushLocalBroadcastManager.EXTRA_PUSH_COMMENTED_PUSHID, pushId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastPushLiked(Context context, long pushId) {
        Intent intent = new Intent(MyPushLocalBroadcastManager.BROADCAST_PUSH_LIKED);
        intent.putExtra(MyPushLocalBroadcastManager.EXTRA_PUSH_LIKED_PUSHID, pushId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
