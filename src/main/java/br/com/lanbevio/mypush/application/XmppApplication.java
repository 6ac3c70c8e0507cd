/*
 * Keeps the chat accounts in step with the app's login state. onCreate registers
 * mypushAccountReceiver for the local "loggedIn", "loggedOut" and "deviceUpdated" broadcasts. It
 * also starts the xmpp service at launch if a stored user is logged in and has an xmpp user name;
 * otherwise the receiver starts it on a later login. The static xmppInitilized flag stops either
 * path from starting it twice. On logout the receiver disables every account and closes active
 * chats. On login, and whenever the account list changes, checkUserAccount enables the current
 * user's account, disables the rest and creates one if none is current.
 */
package br.com.lanbevio.mypush.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.chat.media.model.MyPushChatMediaServerTaskFactory;
import br.com.lanbevio.mypush.xmpp.manager.NotificationManager;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.NetworkException;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.account.AccountType;
import com.dorrotro.android.data.account.OnAccountChangedListener;
import com.dorrotro.android.data.extension.file.ChatMediaManager;
import com.dorrotro.android.data.message.AbstractChat;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.service.DorrotroService;

import java.util.Collection;

/**
 * Class that keeps the xmpp accounts in sync with the user login state
 */

public class XmppApplication extends Application implements OnAccountChangedListener {

    /**
     * Static flag shared by onCreate and the receiver; it is set to true just before the service
     * is started.
     */
    private static boolean xmppInitilized;

    public XmppApplication() {

        xmppInitilized = false;
        // Registers this instance so that onAccountsChanged is called when the account collection
        // changes.
        addUIListener(OnAccountChangedListener.class, this);

    }

    @Override
    public void onCreate() {

        // Both are set before super.onCreate(), so they are already in place when the base class's
        // onCreate runs.
        NotificationManager.initialize();
        ChatMediaManager.chatMediaTaskFactory = new MyPushChatMediaServerTaskFactory();

        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loggedIn");
        intentFilter.addAction("loggedOut");
        intentFilter.addAction("deviceUpdated");
        // LocalBroadcastManager delivers only intents sent inside this process, so just the app's
        // own login events reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mypushAccountReceiver, intentFilter);

        UserEntity user = UserDbHelper.getUser();
        // All four must hold: the app is not closing, a user is stored, that user is logged in,
        // and the xmpp user name is non-empty.
        if (!Application.getInstance().isClosing() && user != null && user.isLoggedIn() && !TextUtils.isEmpty(user.getXmppUserName())) {

            // User is logged. Start xmpp service
            xmppInitilized = true;
            startService(DorrotroService.createIntent(this));

        }

    }

    private BroadcastReceiver mypushAccountReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            UserEntity user = UserDbHelper.getUser();

            // A missing user is treated the same as a logged-out one.
            boolean userLogged = (user != null && user.isLoggedIn());

            DebugLog.d("XmppApplication", "Local broadcast received: " + intent.getAction() + " userLogged? " + userLogged);

            // A logged-in user with an empty xmpp user name matches neither branch, so nothing is
            // started and accounts are left as they are.
            if (userLogged && !TextUtils.isEmpty(user.getXmppUserName())) {

                if (!xmppInitilized) {

                    xmppInitilized = true;
                    context.startService(DorrotroService.createIntent(context));

                }

                // Runs on every qualifying broadcast, deviceUpdated included, even when the
                // service was already running.
                checkUserAccount();

            } else if (!userLogged) {

                DebugLog.d("XmppApplication", "Logged off detected: disabling accounts");

                // User is not logged anymore
                if (Application.getInstance().isInitialized()) {

                    // This cleanup happens only once the base Application reports it is
                    // initialized; before that, a logout broadcast changes nothing here.
                    XmppManager.setCurrentXmppAccount(null);

                    // Disable all accounts
                    Collection<String> accounts = AccountManager.getInstance().getAllAccounts();
                    for (String account : accounts) {
                        DebugLog.d("XmppApplication", "Disabling xmpp account: " + account);
                        // Each account is disabled and its password replaced with an empty string.
                        AccountManager.getInstance().setEnabledAndPassword(account, false, "");
                    }

                    // clear notifications
                    NotificationManager.getInstance().onClearNotifications();

                    // Each active chat is closed and its message notification removed.
                    for (AbstractChat chat : MessageManager.getInstance().getActiveChats()){

                        MessageManager.getInstance().closeChat(chat.getAccount(), chat.getUser());
                        NotificationManager.getInstance().removeMessageNotification(chat.getAccount(), chat.getUser());

                    }

                }

            }

        }

    };

    private void checkUserAccount() {

        // Does nothing until the base Application is initialized.
        if (Application.getInstance().isInitialized()) {

            DebugLog.d("XmppApplication", "Checking xmpp accounts");

            String xmppUser = null;
            String xmppHash = null;
            UserEntity user = UserDbHelper.getUser();
            if (user != null && user.isLoggedIn() && !TextUtils.isEmpty(user.getXmppUserName())) {
                // xmppUser stays null without a logged-in user who has an xmpp name; then the loop
                // disables every account and the creation step is skipped.
                xmppUser = XmppManager.getXmppUser(user.getXmppUserName());

                xmppHash = user.getXmppHash();
            }

            // Enable account for current user, disable others
            Collection<String> accounts = AccountManager.getInstance().getAllAccounts();
            for (String account : accounts) {
                // Prefix match: if getXmppUser returns "u1@host", an account "u1@host/phone" is
                // enabled while "u2@host" is disabled.
                if (xmppUser != null && account.startsWith(xmppUser) && !Application.getInstance().isClosing()) {
                    DebugLog.d("XmppApplication", "Enabling xmpp account: " + account);
                    AccountManager.getInstance().setEnabledAndPassword(account, true, xmppHash);
                    // When several accounts match, each is enabled, and the last one in iteration
                    // order ends up as the current account.
                    XmppManager.setCurrentXmppAccount(account);
                } else {
                    DebugLog.d("XmppApplication", "Disabling xmpp account: " + account);
                    AccountManager.getInstance().setEnabledAndPassword(account, false, "");
                }
            }

            // Create account for current user
            if (XmppManager.getCurrentXmppAccount() == null && xmppUser != null && !Application.getInstance().isClosing()) {

                // getAccountTypes() must hold at least one entry; the first one is used.
                AccountType xmppType = AccountManager.getInstance().getAccountTypes().get(0);
                try {
                    XmppManager.setCurrentXmppAccount(AccountManager.getInstance().addAccount(xmppUser, xmppHash, xmppType, true, true, false));
                } catch (NetworkException e) {
                    // A network failure is only logged and the current account stays unset, so a
                    // later check can try to create it again.
                    Log.e("XmppApplication", "UNABLE TO CREATE XMPP USER: " + e.getMessage());
                }
            }

        }

    }

    @Override
    public void onAccountsChanged(Collection<String> accounts) {

        // Invoked through the listener registered in the constructor, and re-runs the same enable,
        // disable and create pass.
        DebugLog.d("XmppApplication", "Xmpp account changed");

        // Check for invalid accounts and disable it
        checkUserAccount();

    }

}
