package com.dorrotro.android.ui.adapter;

import android.view.View;

/**
 * An adapter that keeps what the user entered in a view before the view is reused.
 */
public interface SaveStateAdapter {
    void saveState(View view);
}
