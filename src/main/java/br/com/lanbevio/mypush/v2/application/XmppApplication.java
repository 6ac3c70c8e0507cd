package br.com.lanbevio.mypush.v2.application;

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
 * Keeps the XMPP accounts in line with the app's logged-in user: starts DorrotroService and enables
 * the user's account on login, disables every account on logout.
 */
public class XmppApplication extends Application implements OnAccountChangedListener {
    /**
     * Static, so DorrotroService is started at most once per process, whether from onCreate or from
     * the login broadcast.
     */
    private static boolean xmppInitilized = false;

    public XmppApplication() {
        xmppInitilized = false;
        // Every account change re-runs checkUserAccount, so accounts that appear later are enabled
        // or disabled to match the current user.
        addUIListener(OnAccountChangedListener.class, this);

    }

    /**
     * Receptor chamado quando o usuario entra, sai ou o token do dispositivo foi
     * atualizado
     *
     * Com o usuario logado, inicia o chat e configura as contas; ao sair, desabilita as contas
     */
    private BroadcastReceiver mypushAccountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The decision rests on the stored user, not on the action, so all three actions are
            // handled alike. A logged-in user with an empty XMPP name matches neither branch and
            // nothing changes.
            UserEntity user = UserDbHelper.getUser();
            boolean userLogged = user != null && user.isLoggedIn();
            DebugLog.d("XmppApplication", "Local broadcast received: " + intent.getAction() + " userLogged? " + userLogged);
            if (userLogged && !TextUtils.isEmpty(user.getXmppUserName())) {
                if (!xmppInitilized) {
                    xmppInitilized = true;
                    context.startService(DorrotroService.createIntent(context));
                }
                checkUserAccount();
            } else if (!userLogged){
                DebugLog.d("XmppApplication", "Logged off detected: disabling accounts");
                // Until Dorrotro is initialized there is nothing to disable, so logout is ignored
                // here.
                if (Application.getInstance().isInitialized()) {

                    XmppManager.setCurrentXmppAccount(null);

                    // Desabilitando contas
                    Collection<String> xmppAccounts = AccountManager.getInstance().getAllAccounts();
                    for (String xmppAccount : xmppAccounts) {
                        DebugLog.d("XmppApplication", "Disabling xmpp account: " + xmppAccount);
                        AccountManager.getInstance().setEnabledAndPassword(xmppAccount, false, "");
                    }

                    // Limpando notificações de nova mensagem
                    NotificationManager.getInstance().onClearNotifications();

                    // Fechando todas as conversas..
                    Collection<AbstractChat> chats = MessageManager.getInstance().getActiveChats();
                    for (AbstractChat chat : chats) {
                        MessageManager.getInstance().closeChat(chat.getAccount(), chat.getUser());
                        NotificationManager.getInstance().removeMessageNotification(chat.getAccount(), chat.getUser());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        // Kept before super.onCreate() so both are in place when the Dorrotro base class
        // initialises.
        NotificationManager.initialize();
        ChatMediaManager.chatMediaTaskFactory = new MyPushChatMediaServerTaskFactory();
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loggedIn");
        intentFilter.addAction("loggedOut");
        intentFilter.addAction("deviceUpdated");
        // Local broadcasts only; each of these three actions triggers mypushAccountReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mypushAccountReceiver, intentFilter);


        UserEntity user = UserDbHelper.getUser();

        // Já iniciando o chat
        if (!Application.getInstance().isClosing()) {
            if (user != null && user.isLoggedIn() && !TextUtils.isEmpty(user.getXmppUserName())) {
                xmppInitilized = true;
                this.startService(DorrotroService.createIntent(this));
            }
        }
    }


    /**
     * Does nothing until Dorrotro is initialized. An account is enabled with the user's hash when
     * its id starts with the derived XMPP user; all others are disabled with an empty password. If
     * several match, the last one iterated becomes current.
     */
    private void checkUserAccount() {
        if (Application.getInstance().isInitialized()) {
            DebugLog.d("XmppApplication", "Checking xmpp accounts");
            String xmppUser = null;
            String xmppHash = null;

            UserEntity user = UserDbHelper.getUser();
            if (user != null && user.isLoggedIn() && !TextUtils.isEmpty(user.getXmppUserName())) {
                xmppUser = XmppManager.getXmppUser(user.getXmppUserName());
                xmppHash = user.getXmppHash();
            }

            Collection<String> xmppAccounts = AccountManager.getInstance().getAllAccounts();
            for (String xmppAccount : xmppAccounts) {
                // While the application is closing, even matching accounts are disabled.
                if (xmppUser != null && xmppAccount.startsWith(xmppUser) && !Application.getInstance().isClosing()) {
                    DebugLog.d("XmppApplication", "Enabling xmpp account: " + xmppAccount);
                    AccountManager.getInstance().setEnabledAndPassword(xmppAccount, true, xmppHash);
                    XmppManager.setCurrentXmppAccount(xmppAccount);
                } else {
                    DebugLog.d("XmppApplication", "Disabling xmpp account: " + xmppAccount);
                    AccountManager.getInstance().setEnabledAndPassword(xmppAccount, false, "");
                }
            }
            // Creates the account only when no existing one matched. Assumes at least one account
            // type; an empty list throws IndexOutOfBoundsException. A NetworkException is only
            // logged and leaves the current account null.
            if (XmppManager.getCurrentXmppAccount() == null && xmppUser != null && !Application.getInstance().isClosing()) {
                AccountType type = AccountManager.getInstance().getAccountTypes().get(0);
                try {
                    // Somemte será possivel criar a conta se estiver logado...
                    XmppManager.setCurrentXmppAccount(AccountManager.getInstance().addAccount(
                            xmppUser,
                            xmppHash,
                            type,
                            true,
                            true,
                            false
                    ));
                } catch (NetworkException e) {
                    Log.e("XmppApplication", "UNABLE TO CREATE XMPP USER: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onAccountsChanged(Collection<String> collection) {
        DebugLog.e("XmppApplication", "Xmpp account changed");
        checkUserAccount();
    }
}
