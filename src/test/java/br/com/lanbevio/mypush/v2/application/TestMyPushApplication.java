package br.com.lanbevio.mypush.v2.application;

import android.support.v4.content.LocalBroadcastManager;

import com.dorrotro.android.data.account.AccountItem;
import com.dorrotro.android.data.account.AccountManager;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import org.robolectric.TestLifecycleApplication;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.contact.manager.LocalContactsSyncManager;
import br.com.lanbevio.mypush.model.DatabaseOpenHelper;
import br.com.lanbevio.mypush.v2.main.view.MainFragmentTabsManager;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * MyPushApplication as the tests run it (robolectric.properties names it). Robolectric creates the
 * Application anew for each test in one process, where a device creates it once. Before each test
 * this disconnects and forgets the chat accounts that earlier tests left (they are kept in
 * preferences, which each test starts without; the Application of the test before has shut its
 * executor down by then). After each test it forgets the singletons that hold the test's
 * Application or its data (the Picasso instance that MyPushApplication.onCreate installs, the
 * database helper and its cached user, the local broadcast manager, the main screen's tab
 * fragments, the current XMPP account), and takes LocalContactsSyncManager's listener off the
 * system AccountManager: that manager is a singleton registered with the first Application, and
 * each later Application loads it again, which adds the listener again.
 */
public class TestMyPushApplication extends MyPushApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        try {
            Field items = AccountManager.class.getDeclaredField("accountItems");
            items.setAccessible(true);
            Map<?, ?> accounts = (Map<?, ?>) items.get(AccountManager.getInstance());
            for (Object account : accounts.values()) {
                ((AccountItem) account).disconnect();
            }
            accounts.clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // The finished test's requests must not answer into the next one.
            VolleyHelper.cancelAllRequestQueue();
            VolleyHelper.getRequestQueue().stop();
            forget(Picasso.class, "singleton");
            DatabaseOpenHelper.getInstance().close();
            forget(DatabaseOpenHelper.class, "mInstance");
            forget(UserDbHelper.class, "currentUser");
            forget(LocalBroadcastManager.class, "mInstance");
            forget(MainFragmentTabsManager.class, "mInstance");
            XmppManager.setCurrentXmppAccount(null);
            for (LocalContactsSyncManager manager : getManagers(LocalContactsSyncManager.class)) {
                Field system = LocalContactsSyncManager.class.getDeclaredField("accountManager");
                system.setAccessible(true);
                ((android.accounts.AccountManager) system.get(manager)).removeOnAccountsUpdatedListener(manager);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget(Class<?> owner, String staticField) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }
}
