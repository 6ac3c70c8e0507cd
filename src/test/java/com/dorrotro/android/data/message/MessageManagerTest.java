/*
 * Runs MessageManager against a live server with two accounts: the sender queues two messages, the
 * test waits until the receiver holds the first as incoming, then drops the receiver's loaded
 * history, reloads it from the local store and checks the two kept their order. Each wait goes
 * through waitFor, because Robolectric runs main-looper tasks only when the test idles the looper.
 */
package com.dorrotro.android.data.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Needs prosody on localhost:5222 with the users chattest1 and chattest2 (passwords secret1 and
 * secret2): bash stubs/prosody/start.sh chattest1:secret1 chattest2:secret2
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageManagerTest {

    @Test
    public void aMessageWrittenOfflineReachesTheOtherAccountsChatOnceConnected() throws Exception {
        // Initialization completes on posted tasks, so it is polled rather than checked once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Application.getInstance().isInitialized();
            }
        });
        final AccountManager accounts = AccountManager.getInstance();
        // Both accounts use the first account type; the returned strings are what every later call
        // takes as the account.
        final String sender = accounts.addAccount("chattest1@localhost", "secret1",
                accounts.getAccountTypes().get(0), false, true, false);
        final String receiver = accounts.addAccount("chattest2@localhost", "secret2",
                accounts.getAccountTypes().get(0), false, true, false);
        // Written before the sender has logged in: they wait in the queue until it has, and then go
        // with delay stamps of whole seconds, the same for both.
        final String text = "Olá " + System.nanoTime();
        MessageManager.getInstance().sendMessage(sender, "chattest2@localhost", text);
        MessageManager.getInstance().sendMessage(sender, "chattest2@localhost", text + " 2");
        // find runs right after sendMessage with no idling, so the message must already be listed
        // in the sender's chat.
        final MessageItem sent = find(sender, "chattest2@localhost", text);
        assertTrue(sent.isWaiting() && !sent.isIncoming());

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MessageItem received = find(receiver, "chattest1@localhost", text);
                return received != null && received.isIncoming();
            }
        });
        assertTrue(sent.isSent());

        // The chat reopened reads them back from the store in the order they came.
        Callable<Boolean> second = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(receiver, "chattest1@localhost", text + " 2") != null;
            }
        };
        waitFor(second);
        // Clearing the loaded history and requesting the local one makes the second wait depend on
        // the reload from the store.
        MessageManager.getInstance().deleteMessagesHistoryLoaded(receiver, "chattest1@localhost");
        MessageManager.getInstance().requestToLoadLocalHistory(receiver, "chattest1@localhost");
        waitFor(second);
        List<MessageItem> messages = new ArrayList<MessageItem>(MessageManager.getInstance().getMessages(receiver,
                "chattest1@localhost"));
        assertTrue(messages.indexOf(find(receiver, "chattest1@localhost", text))
                < messages.indexOf(find(receiver, "chattest1@localhost", text + " 2")));
    }

    /**
     * Returns the first message in that chat whose text equals the given one, or null; text.equals
     * tolerates items with no text.
     */
    private static MessageItem find(String account, String user, String text) {
        for (MessageItem item : MessageManager.getInstance().getMessages(account, user))
            if (text.equals(item.getText()))
                return item;
        return null;
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 s.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            // The condition is checked at least once even past the deadline; the 50 ms sleep gives
            // other threads time between idles.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
