package com.dorrotro.android.data.message;

import java.util.Date;

/**
 * <code>MessageItem</code> extension holding the last message of a chat.
 */
public class LastMessageItem extends MessageItem {

    /**
     * Number of unread messages.
     */
    private Long unreadCount;

    /**
     * Associated account.
     */
    private final String account;

    /**
     * Associated user.
     */
    private final String user;

  /**
   * The user comes before the account here, the reverse of the field order. Positional callers
   * must pass them in this order, or the two are swapped.
   */
  public LastMessageItem(String tag, String resource,
                            String text, ChatAction chatAction, Date timestamp, Date delay,
                            boolean isIncoming, boolean isRead, boolean isSent, boolean isError,
                            boolean isDelivered, boolean isUnencrypted, boolean isOffline, long unreadCount,
                            String user, String account, String uid, String packetID) {
        super(null, tag, resource, text, chatAction, timestamp, delay, isIncoming,
                isRead, isSent, isError, isDelivered, isUnencrypted, isOffline, uid, packetID);
       this.unreadCount = unreadCount;
        this.user = user;
        this.account = account;
    }


    /**
     * The stored Long is unboxed. The constructor takes a primitive, so it is never null.
     */
    public long getUnreadCount() {
        return unreadCount;
    }

    public void clearUnreadCount() {
        // The count is the only field that changes after construction; account and user are final.
        unreadCount = 0L;
    }

    public String getUser() {
        return user;
    }

    public String getAccount() {
        return account;
    }


     /**
     * @return delay timestamp if present, otherwise timestamp.
     */
    public Date getLastTime() {
        if (delayTimestamp != null)
            return delayTimestamp;
        return timestamp;
    }
}
