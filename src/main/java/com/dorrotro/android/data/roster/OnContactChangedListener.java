package com.dorrotro.android.data.roster;

import com.dorrotro.android.data.BaseUIListener;
import com.dorrotro.android.data.entity.BaseEntity;

import java.util.Collection;

/**
 * UI listeners told which contacts have changed.
 */
public interface OnContactChangedListener extends BaseUIListener {
    void onContactsChanged(Collection<BaseEntity> entities);
}
