package com.dorrotro.android.data;

/**
 * Called on the UI thread when a history has been cleared.
 */
public interface OnClearListener {
    void onClear();
}
