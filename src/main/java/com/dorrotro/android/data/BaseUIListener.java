package com.dorrotro.android.data;

/**
 * Marker of listeners registered with Application.addUIListener and called on the UI thread.
 */
public interface BaseUIListener {
}
