/*
 * Loads one chat's message history from the local SQLite table and from the server archive, and
 * reports progress to a single OnHistoryListener. The singleton's constructor hooks two static
 * callbacks, one for server counts and one for local loads, and flags set by the request methods
 * decide which listener method each callback fires. loadHistoryMessages is the entry point: it
 * picks a local load, an older-message (BEFORE) request or a full server load from the stored
 * message count, and the count callback then chains a single newer-message (AFTER) request.
 * Requests go out on a background task through the current account's connection.
 */
package br.com.lanbevio.mypush.v2.chat.utils;

import android.util.Log;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.media.model.XEP0059IQ;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.NetworkException;
import com.dorrotro.android.data.account.AccountItem;
import com.dorrotro.android.data.connection.ConnectionManager;
import com.dorrotro.android.data.connection.ConnectionThread;
import com.dorrotro.android.data.extension.archive.MessageArchiveManager;
import com.dorrotro.android.data.message.AbstractChat;
import com.dorrotro.android.data.message.LastMessageItem;
import com.dorrotro.android.data.message.MessageItem;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.message.MessageTable;
import com.dorrotro.android.data.message.RegularChat;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;

/**
 * responsible for loading, deleting and searching your messages.
 * can load messages locally or from the server, depending on the connection.
 */
public class HistoryManager {
    private static final String TAG = "HistoryManager";
    /**
     * Static and overwritten by every getInstance call, so the one shared instance always works on
     * the most recently passed account and user pair.
     */
    private static String account;
    private static String user;
    private static HistoryManager historyManager = null;

    private static final int MINIMUM_MESSAGES_TO_LOAD = 10;
    /**
     * Set once requestHistoryAfter has dispatched, so the count callback requests newer messages
     * at most once per instance.
     */
    private boolean alreadyRequestRecentMessages;

    private boolean isFirstLoad = true;
    private OnHistoryListener listener;
    private boolean requestInProgress;
    private boolean requestAfterInProgress;
    private boolean hasRecentMessages;
    private boolean haveMoreMessagesOnTheServer = true;
    private boolean loadMoreFromServer;
    private boolean hasLocalMessagesToLoad;
    /**
     * Count from the previous server callback; an equal count on the next callback is read as the
     * server returning nothing new.
     */
    private long lastNumberMessages;

    private HistoryManager() {
        //register the query to static parameters and return when the query is completed
        PacketParserUtils.setOnHistoricalCountListener(new PacketParserUtils.OnHistoricalCountListener() {
            @Override
            public void onHistoricalCountListener(Long number) {
                // With no listener set the callback does nothing, not even record the count;
                // otherwise requestAfterInProgress and requestInProgress tell whether this count
                // answers an AFTER request, a BEFORE or full-load request, or both, and each is
                // cleared so one count is not attributed twice.
                if (listener != null) {
                    if (requestAfterInProgress) {
                        requestAfterInProgress = false;
                        hasRecentMessages = number > 0 ? true : false;
                        listener.onRequestRecentMessagesFinished(hasRecentMessages);
                    }
                    if (requestInProgress) {
                        // Example: lastNumberMessages 0 and number 20 keep paging open and fire
                        // onRequestOldMessagesFinished; if the next BEFORE request also reports
                        // 20, the counts match, paging stops and onUpdateHistory fires instead.
                        if (number == 0 || lastNumberMessages == number) {
                            haveMoreMessagesOnTheServer = false;
                        } else {
                            haveMoreMessagesOnTheServer = true;
                        }

                        requestInProgress = false;
                        if (haveMoreMessagesOnTheServer){
                            listener.onRequestOldMessagesFinished();
                        }else{
                            listener.onUpdateHistory();
                        }
                    }
                    // Set by loadHistoryMessages when fewer than 20 messages are stored, so the
                    // first count also asks the UI for more.
                    if (loadMoreFromServer) {
                        listener.onRequestMoreMessages();
                        loadMoreFromServer = false;
                    }

                    //request newer messages on the server if not already requested
                    if (!alreadyRequestRecentMessages) {
                        // requestHistoryAfter sets requestAfterInProgress, so the next count
                        // callback takes the recent-messages branch.
                        requestHistoryAfter();
                    }
                    // Recorded last so the comparison above sees the previous count.
                    lastNumberMessages = number;
                }
            }
        });
        //return when your query to your database sqlite is completed
        AbstractChat.setOnLocalHistoryListener(new AbstractChat.OnLocalHistoryListener() {
            @Override
            public void onLocalHistory(int messageListSize) {
                if (listener != null) {
                    // isFirstLoad stays true until loadLocalHistoryPaginated runs; after that an
                    // empty page means the local table is exhausted, so the listener is asked for
                    // more and hasLocalMessagesToLoad is cleared.
                    if (!isFirstLoad && messageListSize == 0) {
                        listener.onRequestMoreMessages();
                        hasLocalMessagesToLoad = false;
                    } else {
                        listener.onUpdateHistory();
                    }
                }
            }

            @Override
            public void onSearchHistory(MessageItem m) {
                if (listener != null) {
                    listener.onSearch(m);
                }
            }
        });
    }

    public boolean isHasLocalMessagesToLoad() {
        return hasLocalMessagesToLoad;
    }

    public void setOnHistoryListener(OnHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * The instance, and with it the static callback registrations, is created only on the first
     * call or after resetVariables.
     */
    public static HistoryManager getInstance(String actionWithAccount, String actionWithUser) {
        account = actionWithAccount;
        user = actionWithUser;
        if (historyManager == null) {
            historyManager = new HistoryManager();
        }
        return historyManager;
    }

    public boolean isRequestInProgress() {
        return requestInProgress;
    }

    public boolean haveMoreMessagesOnTheServer() {
        return haveMoreMessagesOnTheServer;
    }

    /**
     * load local history paginated
     *
     * @param offset
     */
    public void loadLocalHistoryPaginated(int offset) {
        isFirstLoad = false;
        MessageManager.getInstance().requestToLoadLocalHistory(account, user, offset);
        // Besides the local page at offset, also asks the archive manager for
        // MINIMUM_MESSAGES_TO_LOAD (10) messages with a second argument of 0.
        MessageArchiveManager.getInstance().requestHistory(account, user, MINIMUM_MESSAGES_TO_LOAD, 0);
    }

    /**
     * requestHistoryBefore, get the first message and load older ones before it
     */
    public void requestHistoryBefore() {
        // Runs only while the server may hold older messages and no BEFORE or full-load request is
        // pending; requestInProgress is set before sending and reset on each failure path so a
        // later call can retry.
        if (haveMoreMessagesOnTheServer && !requestInProgress) {
            requestInProgress = true;
            // The oldest stored message is the anchor: its packet id and stamp become the RSM
            // before id and the MAM end time.
            MessageItem messageItem = MessageManager.getInstance().getFirstUserMessage(account, user);
            if (messageItem != null) {
                try {

                    final XEP0313IQ iq =
                            new XEP0313IQ(user, messageItem.getPacketID(), messageItem.getStamp(), XEP0313IQ.RequestType.BEFORE);
                    Application.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sendIQRequest(iq);
                            } catch (NetworkException e) {
                                requestInProgress = false;
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    requestInProgress = false;
                    e.printStackTrace();
                }
            } else {
                // No stored message to anchor on, so nothing is sent and the guard is released.
                requestInProgress = false;
            }
        }
    }

    /**
     * requestHistoryAfter, get the last message and load newer ones after it
     */
    public void requestHistoryAfter() {
        // Anchors on the newest stored message; with none stored nothing is sent and no flag
        // changes.
        LastMessageItem messageItem = MessageManager.getInstance().getLastUserMessage(account, user);
        if (messageItem != null) {
            String timeStamp;
            // An empty stored stamp falls back to the numeric timestamp, formatted in UTC so the
            // literal Z suffix in the pattern matches the zone.
            if (messageItem.getStamp().equals("")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                timeStamp = format.format(messageItem.getTimestamp());
            } else {
                timeStamp = messageItem.getStamp();
            }

            final XEP0313IQ iq =
                    new XEP0313IQ(user, messageItem.getPacketID(), timeStamp, XEP0313IQ.RequestType.AFTER);
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendIQRequest(iq);
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Both flags are set on the calling thread right after the background send is
            // scheduled.
            alreadyRequestRecentMessages = true;
            requestAfterInProgress = true;

        }
    }

    /**
     * load the history of messages and making requests on the backend.
     * if the local base (sqlite) is empty, make a request with 0 = beginning at the server, to restore the messages.
     * if there are fewer than 20 messages saved in the sqlite base, loadMoreFromServer == true, and call the requestHistoryBefore method to fill the gaps.
     * otherwise load the local messages and call the requestHistoryAfter method.
     */
    public void loadHistoryMessages() {
        // Example: 0 stored messages load from the server, 12 request older ones to fill in, 20 or
        // more load locally then ask for newer ones; 20 equals XEP0313IQ.MAX but is a separate
        // literal.
        int numberMessages = MessageTable.getInstance().countMessages(account, user);
        if (numberMessages == 0) {
            loadLastMessages();
        } else if (numberMessages < 20) {
            hasLocalMessagesToLoad = true;
            loadMoreFromServer = true;
            requestHistoryBefore();
        } else {
            hasLocalMessagesToLoad = true;
            loadHistoryMessagesDB();
            requestHistoryAfter();
        }
    }

    /**
     * Runs deleteMessagesHistoryLoaded before requesting local history from offset 0; the result
     * arrives through onLocalHistory.
     */
    public void loadHistoryMessagesDB() {
        MessageManager.getInstance().deleteMessagesHistoryLoaded(account, user);
        MessageManager.getInstance().requestToLoadLocalHistory(account, user, 0);
    }

    /**
     * load the last messages from the server
     */
    private synchronized void loadLastMessages() {
        // Shares requestInProgress with BEFORE requests, so the count answering this load goes
        // through the same paging branch of the count callback.
        requestInProgress = true;
        final XEP0059IQ iq = new XEP0059IQ(user, 0L);
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    sendIQRequest(iq);
                } catch (NetworkException e) {
                    requestInProgress = false;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * delete all messages stored locally
     */
    public void deleteAllChats() {
        // A failure dropping the message table is only printed, so callers cannot tell whether it
        // succeeded.
        try {
            MessageTable.getInstance().deleteTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetVariables() {
        // Drops only the singleton reference; the next getInstance builds a new instance whose
        // constructor registers the callbacks again with fresh flags.
        historyManager = null;
    }

    private void sendIQRequest(Packet iq) throws NetworkException {
        ConnectionManager.getInstance().setOnHistorycalReciveListener(new ConnectionManager.OnHistorycalReciveListener() {
            RegularChat chat = (RegularChat) MessageManager.getInstance().getOrCreateChat(account, user);

            public RegularChat getInstance() {
                return chat == null ? (RegularChat) MessageManager.getInstance().getOrCreateChat(account, user) : chat;
            }

            @Override
            public void onHistorycalRecive(Message message) {
                Log.e("", "");
            }
        });
        ConnectionThread connectionThread = null;
        // Takes the first managed connection whose item is an AccountItem for the current account.
        for (ConnectionThread check : ConnectionManager.getInstance().getManageredConnection()) {
            if (check.getConnectionItem() instanceof AccountItem
                    && ((AccountItem) check.getConnectionItem()).getAccount().equals(account)) {
                connectionThread = check;
                break;
            }
        }

        // A missing or disconnected connection and an IllegalStateException from sendPacket both
        // call onUpdateHistory before throwing NetworkException, so the UI refreshes even when
        // nothing is sent.
        if (connectionThread != null && connectionThread.getConnectionItem().getState().isConnected()) {
            XMPPConnection xmppConnection = connectionThread.getXMPPConnection();
            try {
                xmppConnection.sendPacket(iq);
            } catch (IllegalStateException e) {
                if (listener != null) {
                    listener.onUpdateHistory();
                }
                throw new NetworkException(R.string.XMPP_EXCEPTION);
            }
        } else {
            if (listener != null) {
                listener.onUpdateHistory();
            }
            throw new NetworkException(R.string.NOT_CONNECTED);
        }
    }

    public interface OnHistoryListener {
        /**
         * Called when more messages should be requested.
         */
        void onRequestMoreMessages();

        /**
         * Called when the request for recent messages was finished.
         */
        void onRequestRecentMessagesFinished(boolean hasRecentMessages);

        /**
         * Called when the request for old messages was finished.
         */
        void onRequestOldMessagesFinished();

        /**
         * Called when the history should be updated.
         */
        void onUpdateHistory();

        /**
         * search
         */
        void onSearch(MessageItem messageItem);
    }
}
