/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): a choice of tracks; nothing is rendered, so
 * there is nothing to choose.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
