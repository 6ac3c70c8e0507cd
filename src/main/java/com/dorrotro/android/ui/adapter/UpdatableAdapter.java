package com.dorrotro.android.ui.adapter;

/**
 * An adapter that rebuilds its rows from the data on request.
 */
public interface UpdatableAdapter {
    void onChange();
}
