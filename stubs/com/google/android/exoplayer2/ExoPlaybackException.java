/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): an error of the player, here always a media
 * that could not be read.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
