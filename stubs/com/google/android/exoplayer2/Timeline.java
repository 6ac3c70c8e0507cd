/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): the media's timeline, which listeners are
 * given; the stand-in player reports none.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
