/*
 * Checks, against a local XMPP server, that a logged-in broadcast starts DorrotroService, which
 * connects the user's XMPP account over a secure connection. It also checks that logging out
 * clears the current account, disables the account and takes it offline. Control passes through
 * local broadcasts delivered by idling the main looper, and through a service built by hand from
 * the intent it was started with. The singletons XmppManager and AccountManager hold the account
 * between steps.
 */
package br.com.lanbevio.mypush.v2.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.account.AccountItem;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.connection.ConnectionState;
import com.dorrotro.android.service.DorrotroService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.execution.rest.auth.AuthenticatorManager;
import br.com.lanbevio.mypush.testing.LocalBackend;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

/**
 * Needs prosody on localhost:5222 with the user chattest1 (password secret1).
 */
@RunWith(RobolectricTestRunner.class)
public class XmppApplicationTest {

    @Test
    public void loginConnectsTheUsersXmppAccountAndLogoutDisablesIt() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The XMPP library's Application must finish initializing before the login is broadcast.
        LocalBackend.await(() -> Application.getInstance().isInitialized());
        UserEntity user = new UserEntity();
        user.setId(51);
        user.setUserName("chattest1");
        user.setToken("token-1");
        user.setLoggedIn(true);
        user.setXmppUserName("chattest1");
        user.setXmppHash("secret1");
        // The saved user is logged in and carries the XMPP name and hash of the server's test
        // user.
        UserDbHelper.createOrUpdate(user);

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("loggedIn"));
        // Idling the main looper delivers the local broadcast, whose receiver starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DorrotroService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is built from that intent and
        // startCommand runs what it does on start.
        Robolectric.buildService(DorrotroService.class, started).create().startCommand(0, 1);

        final String account = XmppManager.getCurrentXmppAccount();
        // The account id may carry more than the bare address, so only the bare address is
        // compared.
        assertEquals("chattest1@localhost", com.dorrotro.xmpp.address.Jid.getBareAddress(account));
        final AccountItem item = AccountManager.getInstance().getAccount(account);
        // The connection is made off the main thread, so its state is polled until it is
        // connected.
        LocalBackend.await(() -> item.getState() == ConnectionState.connected);
        assertTrue(item.getConnectionThread().getXMPPConnection().isSecureConnection());

        AuthenticatorManager.getInstance().logout();
        // Runs what logout posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(XmppManager.getCurrentXmppAccount());
        assertFalse(item.isEnabled());
        assertEquals(ConnectionState.offline, item.getState());
    }
}
