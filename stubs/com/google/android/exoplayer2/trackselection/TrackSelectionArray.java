/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): the chosen tracks, which listeners are
 * given; the stand-in player reports none.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
