package com.dorrotro.android.data.notification;

import android.content.Intent;

/**
 * One notification a provider shows: its title, text and the screen it opens.
 */
public interface NotificationItem {
    String getTitle();

    String getText();

    Intent getIntent();
}
