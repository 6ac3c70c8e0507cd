/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): adapts the video track to the bandwidth;
 * nothing is rendered here.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveVideoTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
