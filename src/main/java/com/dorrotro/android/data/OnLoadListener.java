package com.dorrotro.android.data;

/**
 * Called on the background thread once the application starts (or when a manager is added later).
 */
public interface OnLoadListener extends BaseManagerInterface {
    void onLoad();
}
