package com.dorrotro.android.data.account;

import com.dorrotro.android.data.BaseUIListener;

import java.util.Collection;

/**
 * UI listeners told which accounts have been added, changed or removed.
 */
public interface OnAccountChangedListener extends BaseUIListener {
    void onAccountsChanged(Collection<String> accounts);
}
