/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): the tracks of a media, which listeners are
 * given; the stand-in player reports none.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
