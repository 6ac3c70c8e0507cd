/*
 * Callback that receives an unread message count.
 */
package com.dorrotro.android.data;

public interface OnSetMessagesUnread {
    void setMessagesUnread(int unread);
}
