/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): chooses the tracks to render; nothing is
 * rendered here.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
