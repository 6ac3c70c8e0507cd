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
    public void aMessageSentReachesTheOtherAccountsChat() throws Exception {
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
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return accounts.getAccount(sender).getState().isConnected()
                        && accounts.getAccount(receiver).getState().isConnected();
            }
        });

        final String text = "Olá " + System.nanoTime();
        MessageManager.getInstance().sendMessage(sender, "chattest2@localhost", text);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (MessageItem item : MessageManager.getInstance().getMessages(receiver, "chattest1@localhost"))
                    if (item.isIncoming() && text.equals(item.getText()))
                        return true;
                return false;
            }
        });
        MessageItem sent = MessageManager.getInstance().getFirstUserMessage(sender, "chattest2@localhost");
        assertTrue(sent.isSent() && !sent.isIncoming() && text.equals(sent.getText()));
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
