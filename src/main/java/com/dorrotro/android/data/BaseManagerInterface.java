package com.dorrotro.android.data;

/**
 * Marker of the interfaces Application calls on its managers.
 */
public interface BaseManagerInterface {
}
