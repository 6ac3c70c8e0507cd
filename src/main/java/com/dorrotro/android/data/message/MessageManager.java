/*
 * Keeps every chat in an account-to-user map and drives them: outgoing text, location, contact and
 * attachment messages, incoming packets from live chat, the server archive and pubsub group nodes,
 * and history reads and deletes in MessageTable. Database work runs through
 * Application.runInBackground and its results come back through runOnUiThread, so the chats and
 * recentChats maps are touched only on the UI thread. Each change ends in onChatChanged, which
 * tells every registered OnChatChangedListener. Chats are created lazily by getOrCreateChat; the
 * type is picked by the user's server, and whether a chat joins the active list depends on the
 * caller. onConnected sends whatever each chat of the account queued while it was offline.
 */
package com.dorrotro.android.data.message;

import android.database.Cursor;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.ContactFromPhonebook;
import com.dorrotro.android.data.LogManager;
import com.dorrotro.android.data.OnClearListener;
import com.dorrotro.android.data.OnLoadListener;
import com.dorrotro.android.data.OnSetMessagesUnread;
import com.dorrotro.android.data.account.AccountItem;
import com.dorrotro.android.data.connection.ConnectionItem;
import com.dorrotro.android.data.connection.OnConnectedListener;
import com.dorrotro.android.data.connection.OnPacketListener;
import com.dorrotro.android.data.extension.archive.MessageArchiveManager;
import com.dorrotro.android.data.extension.file.LocationExtension;
import com.dorrotro.android.data.extension.pubsub.PubSubGroupChat;
import com.dorrotro.android.data.notification.NotificationManager;
import com.dorrotro.xmpp.address.Jid;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chats of every account: sends and receives their messages, reads and writes their history
 * and tells the OnChatChangedListener UI listeners of changes. Call on the UI thread.
 */
public class MessageManager implements OnLoadListener, OnPacketListener, OnConnectedListener {

    /**
     * Built and registered with Application once, when the class is first loaded; the constructor
     * is private, so this is the only instance.
     */
    private static final MessageManager instance;

    static {
        instance = new MessageManager();
        Application.getInstance().addManager(instance);
    }

    /**
     * account -> user -> chat.
     */
    private final Map<String, Map<String, AbstractChat>> chats = new HashMap<String, Map<String, AbstractChat>>();

    /**
     * account -> newest message of each chat, as last read from the database.
     */
    private final Map<String, List<LastMessageItem>> recentChats = new HashMap<String, List<LastMessageItem>>();

    /**
     * Compared by reference, so it must be the very chat object held in chats; onIncomingMessage
     * posts no notification for it.
     */
    private AbstractChat visibleChat;

    public static MessageManager getInstance() {
        return instance;
    }

    private MessageManager() {
    }

    @Override
    public void onLoad() {
        // Opens (and creates) the database before any chat needs it.
        MessageTable.getInstance().countMessages("", "");
    }

    /**
     * Group chats live on the pubsub service.
     */
    public boolean isPubSubChat(String user) {
        // A user whose server part begins with "pubsub." counts as a group; a user with no server
        // part (null) does not.
        String server = Jid.getServer(user);
        return server != null && server.startsWith("pubsub.");
    }

    public AbstractChat getChat(String account, String user) {
        Map<String, AbstractChat> accountChats = chats.get(account);
        return accountChats == null ? null : accountChats.get(user);
    }

    public AbstractChat getOrCreateChat(String account, String user) {
        AbstractChat chat = getChat(account, user);
        if (chat == null) {
            // The type is chosen once, on creation; later calls return the same object even if the
            // rule would now pick otherwise.
            chat = isPubSubChat(user) ? new PubSubGroupChat(account, user) : new RegularChat(account, user);
            Map<String, AbstractChat> accountChats = chats.get(account);
            if (accountChats == null) {
                // The inner map is created on the account's first chat.
                accountChats = new HashMap<String, AbstractChat>();
                chats.put(account, accountChats);
            }
            accountChats.put(user, chat);
        }
        return chat;
    }

    /**
     * @param activate whether the chat joins the active chats.
     */
    public AbstractChat getOrCreateChat(String account, String user, boolean activate) {
        AbstractChat chat = getOrCreateChat(account, user);
        // false leaves the active flag as it was; it never deactivates a chat.
        if (activate)
            chat.setActive(true);
        return chat;
    }

    public Collection<AbstractChat> getActiveChats() {
        List<AbstractChat> result = new ArrayList<AbstractChat>();
        for (Map<String, AbstractChat> accountChats : chats.values())
            for (AbstractChat chat : accountChats.values())
                if (chat.isActive())
                    result.add(chat);
        // Ordered by AbstractChat's own compareTo, not by account or user.
        Collections.sort(result);
        // A read-only view of a fresh list, so later chat changes do not alter a result already
        // handed out.
        return Collections.unmodifiableCollection(result);
    }

    public void closeChat(String account, String user) {
        AbstractChat chat = getChat(account, user);
        if (chat != null)
            chat.setActive(false);
    }

    /**
     * Sends a text message to the user, queuing it while the account is offline.
     */
    public void sendMessage(String account, String user, String text) {
        AbstractChat chat = getOrCreateChat(account, user, true);
        chat.sendMessage(text);
        onChatChanged(account, user, false);
    }

    /**
     * Sends a message with a place (location's fields) or a phone book contact; either may be null.
     */
    public void sendMessage(String account, String user, String text, LocationExtension location,
                            ContactFromPhonebook contact) {
        AbstractChat chat = getOrCreateChat(account, user, true);
        // No resource and no stanza id; a location or contact is set afterwards, and the message
        // joins the chat before it is queued.
        MessageItem messageItem = chat.newMessage(null, text, false, null, null);
        if (location != null)
            messageItem.setLocation(location.getLatitude(), location.getLongitude(), location.getPlaceName(),
                    location.getPlaceId(), location.getAdress(), location.getCity(), location.getState(),
                    location.getCountry(), location.getZipcode());
        // A null contact leaves hasContact false.
        messageItem.setContact(contact);
        chat.addMessage(messageItem);
        // Put into sendQuery before sendQueue, so an item that cannot go out now stays queued for
        // onConnected.
        chat.sendQuery.add(messageItem);
        chat.sendQueue(messageItem);
        onChatChanged(account, user, false);
    }

    /**
     * Puts a message into the chat as if the user had sent it, without sending anything.
     */
    public void sendFakeMessage(String account, String user, String resource, String text) {
        AbstractChat chat = getOrCreateChat(account, user, true);
        chat.addMessage(chat.newMessage(resource, text, true, null, null));
        // Passes incoming as true, unlike the real send paths.
        onChatChanged(account, user, true);
    }

    /**
     * Adds an outgoing message with an attachment; it is queued and goes out once the file has
     * been uploaded.
     */
    public MessageItem registerAttachedMessage(String account, String user, String text, String localPath,
                                               String previewPath, String mimeType, String stanzaId,
                                               long fileSize) {
        AbstractChat chat = getOrCreateChat(account, user, true);
        MessageItem messageItem = chat.newMessage(null, text, false, null, stanzaId);
        // The file name is the last path segment: "/sdcard/x/b.jpg" gives "b.jpg"; remoteUri stays
        // null until the upload is done.
        messageItem.setAttachment(mimeType, new java.io.File(localPath).getName(), fileSize, localPath,
                previewPath, null);
        chat.addMessage(messageItem);
        // Only queued, not sent: unlike the location send, nothing calls sendQueue here.
        chat.sendQuery.add(messageItem);
        onChatChanged(account, user, false);
        return messageItem;
    }

    public Collection<MessageItem> getMessages(String account, String user) {
        AbstractChat chat = getChat(account, user);
        // No chat means an empty list; this getter never creates one.
        return chat == null ? Collections.<MessageItem>emptyList() : chat.getMessages();
    }

    /**
     * Ids of the messages; with clearId the items forget theirs (their rows are being removed).
     */
    public static Collection<Long> getMessageIds(Collection<MessageItem> messageItems, boolean clearId) {
        List<Long> ids = new ArrayList<Long>();
        for (MessageItem messageItem : messageItems) {
            // Unstored items have no id and are skipped, so the result may be shorter than the
            // input.
            if (messageItem.getId() != null) {
                ids.add(messageItem.getId());
                if (clearId)
                    messageItem.setId(null);
            }
        }
        return ids;
    }

    public void requestToLoadLocalHistory(String account, String user) {
        // Offset 0 means the newest page.
        requestToLoadLocalHistory(account, user, 0);
    }

    /**
     * Reads a page of the chat's stored messages in the background, newest first after offset,
     * and puts them into the chat.
     */
    public void requestToLoadLocalHistory(final String account, final String user, final int offset) {
        // Created on the caller's thread so that the background task and the UI callback use the
        // same object.
        final AbstractChat chat = getOrCreateChat(account, user);
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<MessageItem> items = new ArrayList<MessageItem>();
                // At most HISTORY_PAGE rows, skipping offset rows from the newest.
                Cursor cursor = MessageTable.getInstance().list(account, user, offset, AbstractChat.HISTORY_PAGE);
                try {
                    while (cursor.moveToNext())
                        items.add(MessageTable.createMessageItem(cursor, chat));
                } finally {
                    // Closed in finally, so a failing row still frees the cursor.
                    cursor.close();
                }
                // Chat state and listeners are touched only back on the UI thread.
                Application.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chat.onLocalHistory(items);
                        onChatChanged(account, user, false);
                        AbstractChat.OnLocalHistoryListener listener = AbstractChat.getOnLocalHistoryListener();
                        if (listener != null)
                            listener.onLocalHistory(items.size());
                    }
                });
            }
        });
    }

    /**
     * Drops the messages read into the chat, keeping those still to be sent.
     */
    public void deleteMessagesHistoryLoaded(String account, String user) {
        AbstractChat chat = getChat(account, user);
        // MessageItem does not override equals, so retainAll keeps exactly the queued objects and
        // drops every other one.
        if (chat != null)
            chat.messages.retainAll(chat.sendQuery);
    }

    /**
     * The oldest message of the chat, from the chat or else from the database; null if none. The
     * archive's page asked for next holds the messages before it.
     */
    public MessageItem getFirstUserMessage(String account, String user) {
        AbstractChat chat = getOrCreateChat(account, user);
        MessageItem first = chat.messages.isEmpty() ? null : chat.messages.get(0);
        // The database is counted only when the chat holds nothing in memory.
        int count = first == null ? MessageTable.getInstance().countMessages(account, user) : 0;
        if (count > 0) {
            // With rows listed newest first, offset count - 1 is the oldest: with 10 stored rows
            // it reads offset 9.
            Cursor cursor = MessageTable.getInstance().list(account, user, count - 1, 1);
            try {
                cursor.moveToFirst();
                first = MessageTable.createMessageItem(cursor, chat);
            } finally {
                cursor.close();
            }
        }
        // Set even when first is null, so it always matches the last answer.
        chat.olderThan = first;
        return first;
    }

    /**
     * The newest message of the chat, from the chat or else from the database; null if none.
     */
    public LastMessageItem getLastUserMessage(String account, String user) {
        // A copy, so the last element is read from a stable list.
        List<MessageItem> messages = new ArrayList<MessageItem>(getMessages(account, user));
        if (!messages.isEmpty()) {
            MessageItem item = messages.get(messages.size() - 1);
            // The unread count is 0 here; only requestToLoadRecentChatsAsync counts unread rows.
            return toLastMessageItem(item, account, user, 0, item.getStamp());
        }
        // Offset 0, limit 1: the newest stored row.
        Cursor cursor = MessageTable.getInstance().list(account, user, 0, 1);
        try {
            if (!cursor.moveToFirst())
                return null;
            // No chat: the item is used only to copy its fields.
            MessageItem item = MessageTable.createMessageItem(cursor, null);
            return toLastMessageItem(item, account, user, 0, item.getStamp());
        } finally {
            cursor.close();
        }
    }

    private static LastMessageItem toLastMessageItem(MessageItem item, String account, String user, long unread,
                                                     String stamp) {
        // Copies every field, then sets id and stamp, which the constructor does not take.
        LastMessageItem last = new LastMessageItem(item.getTag(), item.getResource(), item.getText(),
                item.getAction(), item.getTimestamp(), item.getDelayTimestamp(), item.isIncoming(), item.isRead(),
                item.isSent(), item.isError(), item.isDelivered(), item.isUnencrypted(), item.isOffline(), unread,
                user, account, item.getUid(), item.getPacketID());
        last.setId(item.getId());
        last.setStamp(stamp);
        return last;
    }

    /**
     * The recent chats of the account as last loaded by requestToLoadRecentChatsAsync.
     */
    public List<LastMessageItem> getRecentChats(String account) {
        List<LastMessageItem> result = recentChats.get(account);
        // An unloaded account gets a new empty list that is not stored, so adding to it changes
        // nothing.
        return result == null ? new ArrayList<LastMessageItem>() : result;
    }

    /**
     * Reads the newest message and unread count of each chat of the account in the background,
     * then tells unreadListener the total of unread messages and loadListener that they are in.
     */
    public void requestToLoadRecentChatsAsync(final String account, final OnLoadListener loadListener,
                                              final OnSetMessagesUnread unreadListener) {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<LastMessageItem> items = new ArrayList<LastMessageItem>();
                int unread = 0;
                MessageTable table = MessageTable.getInstance();
                // One row per user, each being that user's newest message.
                Cursor cursor = table.listLast(account);
                try {
                    while (cursor.moveToNext()) {
                        String user = MessageTable.getUser(cursor);
                        // One extra query per chat; the sum goes to unreadListener.
                        int count = table.countUnread(account, user);
                        unread += count;
                        MessageItem item = MessageTable.createMessageItem(cursor, null);
                        items.add(toLastMessageItem(item, account, user, count, item.getStamp()));
                    }
                } finally {
                    cursor.close();
                }
                // A final copy is needed for the inner Runnable to read the sum.
                final int totalUnread = unread;
                Application.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the account's list as a whole, on the UI thread, before either
                        // listener runs.
                        recentChats.put(account, items);
                        if (unreadListener != null)
                            unreadListener.setMessagesUnread(totalUnread);
                        if (loadListener != null)
                            loadListener.onLoad();
                    }
                });
            }
        });
    }

    /**
     * Unread messages of the recent chats loaded.
     */
    public int getUnreadMessageCount() {
        // Counts only accounts whose recent chats have been loaded; an unloaded account adds 0.
        int count = 0;
        for (List<LastMessageItem> items : recentChats.values())
            for (LastMessageItem item : items)
                count += item.getUnreadCount();
        return count;
    }

    public void setVisibleChat(String account, String user) {
        // Opening a chat also makes it active.
        final AbstractChat chat = getOrCreateChat(account, user, true);
        visibleChat = chat;
        final List<MessageItem> unread = new ArrayList<MessageItem>();
        for (MessageItem messageItem : chat.messages)
            if (!messageItem.isRead()) {
                // Marked in memory at once, so the UI sees them read before the database write
                // finishes.
                messageItem.markAsRead();
                unread.add(messageItem);
            }
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // Marks the in-memory items by id, then every row of the chat, which also covers
                // rows not in memory.
                MessageTable.getInstance().markAsRead(getMessageIds(unread, false));
                MessageTable.getInstance().markAllAsRead(chat.getAccount(), chat.getUser());
            }
        });
        // The chat is on screen, so its message notifications go.
        NotificationManager.getInstance().removeMessageNotification(account, user);
    }

    public void removeVisibleChat() {
        visibleChat = null;
    }

    boolean isVisibleChat(AbstractChat chat) {
        // Identity, not equality: another chat object for the same user does not match.
        return visibleChat == chat;
    }

    /**
     * Removes every message of the chat, in memory and stored, then tells the listener.
     */
    public void clearHistoryHard(final String account, final String user, final OnClearListener listener) {
        AbstractChat chat = getChat(account, user);
        // Memory is cleared at once; listeners hear of it only after the rows are gone.
        if (chat != null)
            chat.clearMessages();
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                MessageTable.getInstance().removeMessages(account, user);
                Application.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onChatChanged(account, user, false);
                        if (listener != null)
                            listener.onClear();
                    }
                });
            }
        });
    }

    /**
     * Stored messages whose text contains the given text.
     */
    public List<MessageSearchResult> getSearchMessage(String text) {
        List<MessageSearchResult> result = new ArrayList<MessageSearchResult>();
        // Each matching row gives one result holding its account, user and text.
        Cursor cursor = MessageTable.getInstance().search(text);
        try {
            while (cursor.moveToNext())
                result.add(new MessageSearchResult(MessageTable.getAccount(cursor), MessageTable.getUser(cursor),
                        MessageTable.createMessageItem(cursor, null).getText()));
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Tells the OnChatChangedListener UI listeners, on the UI thread.
     */
    public void onChatChanged(final String account, final String user, final boolean incoming) {
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the listeners when the task runs, so one registered in between is told
                // too.
                for (OnChatChangedListener listener
                        : Application.getInstance().getUIListeners(OnChatChangedListener.class))
                    listener.onChatChanged(account, user, incoming);
            }
        });
    }

    void onIncomingMessage(MessageItem messageItem) {
        // A message in the visible chat is not notified, since the user is looking at it.
        if (!isVisibleChat(messageItem.getChat()))
            NotificationManager.getInstance().onMessageNotification(messageItem, true);
    }

    @Override
    public void onPacket(ConnectionItem connection, String bareAddress, Packet packet) {
        // Only account connections and message packets; everything else is ignored.
        if (!(connection instanceof AccountItem) || !(packet instanceof Message))
            return;
        Message message = (Message) packet;
        String account = ((AccountItem) connection).getAccount();
        MessageArchiveManager.Result result = (MessageArchiveManager.Result) message.getExtension("result",
                MessageArchiveManager.NAMESPACE);
        // An archive result with no inner body is not handled here; it falls through to the pubsub
        // and live checks below.
        if (result != null && result.getMessage() != null && result.getMessage().getBody() != null) {
            Message archived = result.getMessage();
            // Outgoing when the sender's bare address is the account's: from "me@host/phone" on
            // account "me@host", the user is taken from the to address.
            boolean incoming = !Jid.getBareAddress(account).equals(Jid.getBareAddress(archived.getFrom()));
            String user = Jid.getBareAddress(incoming ? archived.getFrom() : archived.getTo());
            // Archived messages go to the chat without activating it, unlike live ones.
            getOrCreateChat(account, user).onArchivedMessage(archived, result.getId(), incoming,
                    result.getStamp());
            return;
        }
        PacketExtension event = message.getExtension("event", "http://jabber.org/protocol/pubsub#event");
        // Only an items event is handled; other pubsub events fall through to the live checks.
        if (event instanceof EventElement && ((EventElement) event).getEvent() instanceof ItemsExtension) {
            onPubSubItems(account, (ItemsExtension) ((EventElement) event).getEvent());
            return;
        }
        // Bodyless, error or unaddressed messages stop here.
        if (message.getBody() == null || message.getType() == Message.Type.error || bareAddress == null)
            return;
        // A live message activates its chat.
        getOrCreateChat(account, bareAddress, true).onPacket(bareAddress, packet);
    }

    /**
     * Messages published on a group's pubsub node reach its chat; the node's user is the sender's
     * bare address.
     */
    private void onPubSubItems(String account, ItemsExtension items) {
        for (PacketExtension item : items.getItems()) {
            if (!(item instanceof PayloadItem))
                continue;
            // Only payloads whose element is named "message" are parsed.
            PacketExtension payload = ((PayloadItem<?>) item).getPayload();
            if (payload == null || !"message".equals(payload.getElementName()))
                continue;
            Message inner;
            try {
                XmlPullParser parser = new MXParser();
                // Namespaces must be on for parseMessage to read the extensions of the message.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(new StringReader(payload.toXML()));
                // Moves the parser onto the message start tag, where parseMessage expects it.
                parser.next();
                inner = (Message) PacketParserUtils.parseMessage(parser);
            } catch (Exception e) {
                LogManager.exception(this, e);
                // A payload that fails to parse is logged and skipped; the other items still go
                // through.
                continue;
            }
            // The chat is keyed by the sender's bare address, not by the node.
            String user = Jid.getBareAddress(inner.getFrom());
            if (inner.getBody() == null || user == null)
                continue;
            // The to address becomes the account so that the chat treats it like a message sent to
            // it.
            inner.setTo(account);
            getOrCreateChat(account, user, true).onPacket(user, inner);
        }
    }

    /**
     * Sends what was queued while the account was offline.
     */
    @Override
    public void onConnected(ConnectionItem connection) {
        if (!(connection instanceof AccountItem))
            return;
        // Only this account's chats; each sends the messages it queued.
        Map<String, AbstractChat> accountChats = chats.get(((AccountItem) connection).getAccount());
        if (accountChats != null)
            for (AbstractChat chat : accountChats.values())
                chat.sendMessages();
    }

    /**
     * A stored message found by getSearchMessage.
     */
    public static class MessageSearchResult {
        /**
         * Plain data read from one search row; all three fields come from the stored message.
         */
        private final String account;
        private final String user;
        private final String text;

        MessageSearchResult(String account, String user, String text) {
            this.account = account;
            this.user = user;
            this.text = text;
        }

        public String getAccount() {
            return account;
        }

        public String getUser() {
            return user;
        }

        public String getText() {
            return text;
        }
    }
}
