package com.dorrotro.android.data;

/**
 * Called on the UI thread after every manager has been loaded.
 */
public interface OnInitializedListener extends BaseManagerInterface {
    void onInitialized();
}
