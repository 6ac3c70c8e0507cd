package com.dorrotro.android.data.notification;

import android.net.Uri;

import java.util.Collection;

/**
 * A source of notifications of one kind, shown under one notification id.
 */
public interface NotificationProvider<T extends NotificationItem> {
    Collection<T> getNotifications();

    boolean canClearNotifications();

    Uri getSound();

    int getStreamType();
}
