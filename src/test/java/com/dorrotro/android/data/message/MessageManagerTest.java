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
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Application.getInstance().isInitialized();
            }
        });
        final AccountManager accounts = AccountManager.getInstance();
        final String sender = accounts.addAccount("chattest1@localhost", "secret1",
                accounts.getAccountTypes().get(0), false, true, false);
        final String receiver = accounts.addAccount("chattest2@localhost", "secret2",
                accounts.getAccountTypes().get(0), false, true, false);
        // Written before the sender has logged in: it waits in the queue until it has.
        final String text = "Olá " + System.nanoTime();
        MessageManager.getInstance().sendMessage(sender, "chattest2@localhost", text);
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
    }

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
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
