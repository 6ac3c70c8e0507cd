/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): the default bandwidth meter; nothing is
 * downloaded here.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
