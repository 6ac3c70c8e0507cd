/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): how much media to buffer; the stand-in
 * player buffers nothing.
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
