/*
 * Keeps the app's XMPP accounts in memory, keyed by their account string in a sorted map, and
 * mirrors each one to private shared preferences. onLoad reads the stored account set and each
 * account's keys on the calling thread, then fills the map, starts connections and notifies UI
 * listeners on the UI thread. addAccount and setEnabledAndPassword change an item, persist it with
 * save, tell the manager listeners, then call updateConnection and onAccountsChanged, in that
 * order. The map has no locking, and onLoad defers its writes to the UI thread.
 */
package com.dorrotro.android.data.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.NetworkException;
import com.dorrotro.android.data.OnLoadListener;
import com.dorrotro.androiddev.R;
import com.dorrotro.xmpp.address.Jid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The XMPP accounts, kept in shared preferences. Enabled accounts are connected; every change is
 * told to the account listeners among the managers and to the OnAccountChangedListener UI
 * listeners.
 */
public class AccountManager implements OnLoadListener {

    /**
     * Preference file name; KEY_ACCOUNTS holds the set of account strings, and each account's
     * other values sit under keys "<account>.password", ".enabled", ".syncable" and
     * ".storePassword".
     */
    private static final String PREFERENCES = "accounts";
    private static final String KEY_ACCOUNTS = "accounts";
    /**
     * Resource given to accounts made by addAccount; loaded accounts keep the resource parsed from
     * their stored string.
     */
    private static final String RESOURCE = "android";
    private static final int PORT = 5222;

    private static final AccountManager instance;

    static {
        // Built and registered with Application when the class is first loaded, so getInstance
        // never returns null.
        instance = new AccountManager();
        Application.getInstance().addManager(instance);
    }

    /**
     * Holds the single type added by the constructor; onLoad gives every loaded account the type
     * at index 0.
     */
    private final List<AccountType> accountTypes = new ArrayList<AccountType>();
    /**
     * TreeMap, so every collection built from its keys comes out in the sorted order of the
     * account strings.
     */
    private final Map<String, AccountItem> accountItems = new TreeMap<String, AccountItem>();

    public static AccountManager getInstance() {
        return instance;
    }

    private AccountManager() {
        Application application = Application.getInstance();
        // The server is named by the app's xmpp_host string.
        String host = application.getString(application.getResources()
                .getIdentifier("xmpp_host", "string", application.getPackageName()));
        // The host string is used both as the host to dial and as the server name, on the standard
        // client port.
        accountTypes.add(new AccountType("XMPP", host, PORT, host));
    }

    private SharedPreferences preferences() {
        return Application.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public void onLoad() {
        SharedPreferences preferences = preferences();
        final List<AccountItem> loaded = new ArrayList<AccountItem>();
        // An absent key yields an empty set, so a first run loads nothing but still notifies with
        // an empty list.
        for (String account : preferences.getStringSet(KEY_ACCOUNTS, Collections.<String>emptySet())) {
            // Missing values default to password "", disabled, not syncable and storePassword
            // true, so a bare entry in the set comes back as a disabled account.
            loaded.add(new AccountItem(Jid.getName(account), Jid.getServer(account), Jid.getResource(account),
                    accountTypes.get(0), preferences.getString(account + ".password", ""),
                    preferences.getBoolean(account + ".enabled", false),
                    preferences.getBoolean(account + ".syncable", false),
                    preferences.getBoolean(account + ".storePassword", true)));
        }
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every item is in the map before any connection starts, and the single
                // notification lists every account in the map.
                for (AccountItem accountItem : loaded)
                    accountItems.put(accountItem.getAccount(), accountItem);
                for (AccountItem accountItem : loaded)
                    accountItem.updateConnection();
                onAccountsChanged(new ArrayList<String>(accountItems.keySet()));
            }
        });
    }

    private void save(AccountItem accountItem) {
        String account = accountItem.getAccount();
        // The whole key set is written each time, copied so the stored set is not the live key
        // view; only this item's own values are rewritten, and apply writes them to disk
        // asynchronously.
        Set<String> accounts = new HashSet<String>(accountItems.keySet());
        preferences().edit()
                .putStringSet(KEY_ACCOUNTS, accounts)
                .putString(account + ".password", accountItem.isStorePassword() ? accountItem.getPassword() : "")
                .putBoolean(account + ".enabled", accountItem.isEnabled())
                .putBoolean(account + ".syncable", accountItem.isSyncable())
                .putBoolean(account + ".storePassword", accountItem.isStorePassword())
                .apply();
    }

    public List<AccountType> getAccountTypes() {
        return Collections.unmodifiableList(accountTypes);
    }

    /**
     * Every account, enabled or not.
     */
    public Collection<String> getAllAccounts() {
        // Copied, so the caller's collection does not change when accounts are added later.
        return Collections.unmodifiableCollection(new ArrayList<String>(accountItems.keySet()));
    }

    /**
     * The enabled accounts.
     */
    public Collection<String> getAccounts() {
        List<String> result = new ArrayList<String>();
        for (AccountItem accountItem : accountItems.values())
            if (accountItem.isEnabled())
                result.add(accountItem.getAccount());
        return Collections.unmodifiableCollection(result);
    }

    public AccountItem getAccount(String account) {
        return accountItems.get(account);
    }

    /**
     * The account whose bare address is the given "user@server", or null.
     */
    public String getUserAccount(String bareAddress) {
        // Both sides are cut to bare addresses, so "a@b/android" matches "a@b" or "a@b/x"; the
        // first match in sorted order wins.
        for (String account : accountItems.keySet())
            if (Jid.getBareAddress(account).equals(Jid.getBareAddress(bareAddress)))
                return account;
        return null;
    }

    public String getNickName(String account) {
        return Jid.getName(account);
    }

    public ArchiveMode getArchiveMode(String account) {
        AccountItem accountItem = getAccount(account);
        // An unknown account falls back to local archiving rather than null.
        return accountItem == null ? ArchiveMode.local : accountItem.getArchiveMode();
    }

    /**
     * Adds an account for "name@server"; call on the UI thread.
     *
     * @return the new account.
     * @throws NetworkException when the address has no name or server part.
     */
    public String addAccount(String user, String password, AccountType accountType, boolean syncable,
                             boolean storePassword, boolean useOrbot) throws NetworkException {
        String userName = Jid.getName(user);
        String serverName = Jid.getServer(user);
        // Either part empty, as with a string that has no "@", rejects the address before anything
        // is stored.
        if (userName.length() == 0 || serverName.length() == 0)
            throw new NetworkException(R.string.account_state_offline);
        AccountItem accountItem = new AccountItem(userName, serverName, RESOURCE, accountType, password,
                true, syncable, storePassword);
        // An account added again replaces the one it had.
        AccountItem replaced = accountItems.put(accountItem.getAccount(), accountItem);
        if (replaced != null) {
            replaced.setEnabled(false);
            replaced.disconnect();
        }
        // Saved after the put so the stored key set already contains the new account.
        save(accountItem);
        // Managers hear of the account before its connection starts.
        for (OnAccountAddedListener listener : Application.getInstance().getManagers(OnAccountAddedListener.class))
            listener.onAccountAdded(accountItem);
        accountItem.updateConnection();
        onAccountsChanged(Collections.singletonList(accountItem.getAccount()));
        return accountItem.getAccount();
    }

    /**
     * Enables (and connects) or disables (and disconnects) an account, setting its password.
     */
    public void setEnabledAndPassword(String account, boolean enabled, String password) {
        // The account must be known; getAccount returns null otherwise.
        AccountItem accountItem = getAccount(account);
        // For example, enabled true to true with an unchanged password returns here without
        // saving, disconnecting or notifying.
        boolean changed = accountItem.isEnabled() != enabled
                || !accountItem.getPassword().equals(password);
        if (!changed)
            return;
        // Dropped first so a new password is used by a fresh connection, which updateConnection
        // opens below when enabled.
        accountItem.disconnect();
        accountItem.setEnabled(enabled);
        accountItem.setPassword(password);
        save(accountItem);
        // The listener chosen follows the new flag, not the change: a password change on an
        // enabled account still calls onAccountEnabled.
        if (enabled) {
            for (OnAccountEnabledListener listener : Application.getInstance().getManagers(OnAccountEnabledListener.class))
                listener.onAccountEnabled(accountItem);
        } else {
            for (OnAccountDisabledListener listener : Application.getInstance().getManagers(OnAccountDisabledListener.class))
                listener.onAccountDisabled(accountItem);
        }
        accountItem.updateConnection();
        onAccountsChanged(Collections.singletonList(account));
    }

    private void onAccountsChanged(Collection<String> accounts) {
        for (OnAccountChangedListener listener : Application.getInstance().getUIListeners(OnAccountChangedListener.class))
            listener.onAccountsChanged(accounts);
    }
}
