package com.dorrotro.android.data.message;

import com.dorrotro.android.data.BaseUIListener;

/**
 * UI listeners told when a chat's messages change.
 */
public interface OnChatChangedListener extends BaseUIListener {
    void onChatChanged(String account, String user, boolean incoming);
}
