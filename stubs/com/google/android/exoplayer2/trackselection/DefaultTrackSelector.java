/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): the default track selector; nothing is
 * rendered here.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
