package com.dorrotro.android.data.account;

import com.dorrotro.android.data.BaseManagerInterface;

/**
 * Managers told on the UI thread of this change of an account.
 */
public interface OnAccountDisabledListener extends BaseManagerInterface {
    void onAccountDisabled(AccountItem accountItem);
}
