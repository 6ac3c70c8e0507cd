/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): the default buffering rules; the stand-in
 * player buffers nothing.
 */
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
