package com.dorrotro.android.data.message;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.ContactFromPhonebook;
import com.dorrotro.android.data.NetworkException;
import com.dorrotro.android.data.account.AccountItem;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.connection.ConnectionManager;
import com.dorrotro.android.data.entity.BaseEntity;
import com.dorrotro.android.data.extension.archive.MessageArchiveManager;
import com.dorrotro.android.data.extension.cs.ChatStateManager;
import com.dorrotro.android.data.extension.file.ContactExtension;
import com.dorrotro.android.data.extension.file.FileExtension;
import com.dorrotro.android.data.extension.file.LocationExtension;
import com.dorrotro.xmpp.address.Jid;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A conversation with one user of an account: its messages in time order and the queue of those
 * not sent yet. Call on the UI thread; database work goes to the background.
 */
public abstract class AbstractChat extends BaseEntity {

    /**
     * Told when a page of local history has been read, and of each message found by a search.
     */
    public interface OnLocalHistoryListener {
        void onLocalHistory(int messageListSize);

        void onSearchHistory(MessageItem messageItem);
    }

    private static OnLocalHistoryListener onLocalHistoryListener;

    /**
     * Number of stored messages read per page of local history.
     */
    static final int HISTORY_PAGE = 20;

    protected final List<MessageItem> messages = new ArrayList<MessageItem>();

    /**
     * Outgoing messages waiting for a connection, oldest first.
     */
    protected final List<MessageItem> sendQuery = new ArrayList<MessageItem>();

    protected String threadId;

    /**
     * The message that the archive's page asked for last comes before.
     */
    MessageItem olderThan;

    private boolean active;

    protected AbstractChat(String account, String user) {
        super(account, user);
        threadId = UUID.randomUUID().toString();
    }

    public static void setOnLocalHistoryListener(OnLocalHistoryListener listener) {
        onLocalHistoryListener = listener;
    }

    static OnLocalHistoryListener getOnLocalHistoryListener() {
        return onLocalHistoryListener;
    }

    public abstract Message.Type getType();

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    public List<MessageItem> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    public Message createMessagePacket(String messageText) {
        Message message = new Message(user, getType());
        message.setBody(messageText);
        message.setThread(threadId);
        return message;
    }

    /**
     * The text to send, or null when there is none.
     */
    protected String prepareText(String text) {
        if (text == null)
            return null;
        text = text.trim();
        return text.length() == 0 ? null : text;
    }

    protected boolean canSendMessage() {
        AccountItem accountItem = AccountManager.getInstance().getAccount(account);
        return accountItem != null && accountItem.getState().isConnected();
    }

    /**
     * Adds a message to the chat and stores it in the background.
     */
    MessageItem addMessage(final MessageItem messageItem) {
        messages.add(messageItem);
        Collections.sort(messages);
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                MessageTable.getInstance().add(messageItem);
            }
        });
        return messageItem;
    }

    MessageItem newMessage(String resource, String text, boolean incoming, Date delay, String packetID) {
        boolean read = !incoming || MessageManager.getInstance().isVisibleChat(this);
        MessageItem messageItem = new MessageItem(this, null, resource, text, null, new Date(), delay, incoming,
                read, incoming, false, false, false, delay != null, null, packetID);
        messageItem.setStamp(StringUtils.formatXEP0082Date(messageItem.getDisplayTime()));
        return messageItem;
    }

    /**
     * Queues an outgoing message and sends the queue.
     */
    MessageItem sendMessage(String text) {
        MessageItem messageItem = addMessage(newMessage(null, text, false, null, null));
        sendQuery.add(messageItem);
        sendQueue(messageItem);
        return messageItem;
    }

    /**
     * Sends what is queued, if connected.
     */
    public void sendMessages() {
        sendQueue(null);
    }

    /**
     * Sends the queued messages in order; one that fails stays queued with those after it.
     *
     * @param justWritten the message just written, which keeps its timestamp; older ones get delay
     *               information.
     */
    protected void sendQueue(MessageItem justWritten) {
        if (!canSendMessage())
            return;
        final List<MessageItem> sentMessages = new ArrayList<MessageItem>();
        for (MessageItem messageItem : sendQuery) {
            if (messageItem.hasAttachment() && messageItem.getRemoteUri() == null)
                continue;
            String text = prepareText(messageItem.getText());
            Message message = createMessagePacket(text);
            ChatStateManager.getInstance().updateOutgoingMessage(this, message);
            ReceiptManager.getInstance().updateOutgoingMessage(this, message, messageItem);
            if (messageItem != justWritten)
                message.addExtension(new DelayInformation(messageItem.getTimestamp()));
            if (messageItem.hasAttachment()) {
                FileExtension attach = new FileExtension(messageItem.getMimeType(), messageItem.getFileName(),
                        null, messageItem.getFileSize(), null, messageItem.getRemoteUri(), null);
                attach.setPreviewUri(messageItem.getPreviewUri());
                message.addExtension(attach);
            }
            if (messageItem.hasLocation())
                message.addExtension(new LocationExtension(messageItem.getLatitude(), messageItem.getLongitude(),
                        messageItem.getPlaceName(), messageItem.getPlaceId(), messageItem.getAdress(),
                        messageItem.getCity(), messageItem.getState(), messageItem.getCountry(), messageItem.getZipcode()));
            if (messageItem.hasContact())
                message.addExtension(new ContactExtension(messageItem.getContact().name,
                        messageItem.getContact().phoneList, messageItem.getContact().emailList,
                        messageItem.getContact().birthday));
            messageItem.setPacketID(message.getPacketID());
            try {
                ConnectionManager.getInstance().sendPacket(account, message);
            } catch (NetworkException e) {
                break;
            }
            messageItem.markAsSent();
            sentMessages.add(messageItem);
        }
        sendQuery.removeAll(sentMessages);
        if (sentMessages.isEmpty())
            return;
        MessageManager.getInstance().onChatChanged(account, user, false);
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                MessageTable.getInstance().markAsSent(MessageManager.getMessageIds(sentMessages, false));
            }
        });
    }

    /**
     * Takes a received packet of this chat's user.
     *
     * @return whether the packet was a message of this chat.
     */
    protected boolean onPacket(String bareAddress, Packet packet) {
        if (!(packet instanceof Message))
            return false;
        Message message = (Message) packet;
        if (message.getType() == Message.Type.error || message.getBody() == null)
            return false;
        if (message.getThread() != null)
            threadId = message.getThread();
        DelayInformation delayInformation = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
        if (delayInformation == null)
            delayInformation = (DelayInformation) message.getExtension("x", "jabber:x:delay");
        Date delay = delayInformation == null ? null : delayInformation.getStamp();
        // The archive's id, when the server gives one, lets the history be paged from this message.
        MessageArchiveManager.StanzaId stanzaId = (MessageArchiveManager.StanzaId) message.getExtension("stanza-id",
                MessageArchiveManager.StanzaId.NAMESPACE);
        String packetID = stanzaId != null && Jid.getBareAddress(account).equals(stanzaId.getBy())
                ? stanzaId.getId() : message.getPacketID();
        MessageItem messageItem = newMessage(Jid.getResource(message.getFrom()), message.getBody(), true,
                delay, packetID);
        setExtensions(messageItem, message);
        addMessage(messageItem);
        MessageManager.getInstance().onChatChanged(account, user, true);
        MessageManager.getInstance().onIncomingMessage(messageItem);
        return true;
    }

    /**
     * Gives the message the file, place and contact that the packet carries.
     */
    private static void setExtensions(MessageItem messageItem, Message message) {
        FileExtension file = (FileExtension) message.getExtension(FileExtension.ELEMENT_NAME, FileExtension.NAMESPACE);
        if (file != null)
            messageItem.setAttachment(file.getMimeType(), file.getFileName(), file.getFileSize(), null,
                    file.getPreviewUri(), file.getUrl());
        LocationExtension location = (LocationExtension) message.getExtension(LocationExtension.ELEMENT_NAME,
                LocationExtension.NAMESPACE);
        if (location != null)
            messageItem.setLocation(location.getLatitude(), location.getLongitude(), location.getPlaceName(),
                    location.getPlaceId(), location.getAdress(), location.getCity(), location.getState(),
                    location.getCountry(), location.getZipcode());
        ContactExtension contact = (ContactExtension) message.getExtension(ContactExtension.ELEMENT_NAME,
                ContactExtension.NAMESPACE);
        if (contact != null)
            messageItem.setContact(new ContactFromPhonebook(contact.getName(), contact.getPhones(),
                    contact.getEmails(), contact.getBirthday()));
    }

    /**
     * Takes a message of the server's archive: it joins the chat, and the database, under its
     * archive id, unless a message with that id or its own is already there.
     *
     * @param stamp when the archive took it (XEP-0082 time).
     */
    void onArchivedMessage(Message message, final String archiveId, boolean incoming, String stamp) {
        final String messageId = message.getPacketID();
        for (MessageItem item : messages)
            if (archiveId.equals(item.getPacketID()) || (messageId != null && messageId.equals(item.getPacketID())))
                return;
        Date time;
        try {
            // Smack's parser wants milliseconds, which prosody's stamps don't have.
            time = StringUtils.parseXEP0082Date(stamp.replaceFirst("(:\\d\\d)Z$", "$1.000Z"));
        } catch (Exception e) {
            time = new Date();
        }
        // The archive's stamps are whole seconds: those of a page before olderThan that fall within
        // a second of it go just before it, in the page's order.
        if (olderThan != null && Math.abs(time.getTime() - olderThan.getDisplayTime().getTime()) < 1000)
            time = new Date(olderThan.getDisplayTime().getTime() - 1);
        final MessageItem messageItem = new MessageItem(this, null, Jid.getResource(message.getFrom()),
                message.getBody(), null, time, null, incoming, true, !incoming, false, false, false, false,
                null, archiveId);
        messageItem.setStamp(stamp);
        setExtensions(messageItem, message);
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                MessageTable table = MessageTable.getInstance();
                if (table.hasPacket(account, user, archiveId)
                        || (messageId != null && table.hasPacket(account, user, messageId)))
                    return;
                MessageTable.getInstance().add(messageItem);
                Application.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messages.add(messageItem);
                        Collections.sort(messages);
                        MessageManager.getInstance().onChatChanged(account, user, false);
                    }
                });
            }
        });
    }

    /**
     * An attachment has been uploaded: its message is sent with the file's address.
     */
    public void onFileMessageReady(final MessageItem messageItem, String remoteUrl, String fileName) {
        messageItem.setRemoteUri(remoteUrl, fileName);
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                MessageTable.getInstance().updateAttachment(messageItem);
            }
        });
        sendQueue(messageItem);
    }

    public void onFileMessageUploadError(final MessageItem messageItem) {
        messageItem.markAsError();
        sendQuery.remove(messageItem);
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                if (messageItem.getId() != null)
                    MessageTable.getInstance().markAsError(messageItem.getId());
            }
        });
        MessageManager.getInstance().onChatChanged(account, user, false);
    }

    public void onFileMessageUploadRetrying(MessageItem messageItem) {
        MessageManager.getInstance().onChatChanged(account, user, false);
    }

    public void onFileMessageDownloaded(MessageItem messageItem, String localUri) {
        onFileMessageDownloaded(messageItem, localUri, messageItem.getPreviewUri());
    }

    public void onFileMessageDownloaded(final MessageItem messageItem, String localUri, String previewUri) {
        messageItem.setLocalUri(localUri);
        messageItem.setPreviewUri(previewUri);
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                if (messageItem.getId() != null)
                    MessageTable.getInstance().updateAttachment(messageItem);
            }
        });
        MessageManager.getInstance().onChatChanged(account, user, false);
    }

    /**
     * Puts stored messages read from the database into the chat, skipping those already in it.
     */
    void onLocalHistory(Collection<MessageItem> items) {
        for (MessageItem item : items) {
            boolean present = false;
            for (MessageItem message : messages)
                if (item.getId().equals(message.getId()) || (item.getPacketID() != null
                        && item.getPacketID().equals(message.getPacketID()))) {
                    present = true;
                    break;
                }
            if (!present)
                messages.add(item);
        }
        Collections.sort(messages);
    }

    void clearMessages() {
        messages.clear();
        sendQuery.clear();
        olderThan = null;
    }
}
