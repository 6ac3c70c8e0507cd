package com.dorrotro.android.data;

/**
 * Called when the application terminates.
 */
public interface OnCloseListener extends BaseManagerInterface {
    void onClose();
}
