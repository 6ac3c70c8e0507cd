package com.dorrotro.android.data;

/**
 * Called when the application's data is dropped.
 */
public interface OnUnloadListener extends BaseManagerInterface {
    void onUnload();
}
