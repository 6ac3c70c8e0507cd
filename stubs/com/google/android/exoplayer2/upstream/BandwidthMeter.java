/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): measures the bandwidth; nothing is
 * downloaded here.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
