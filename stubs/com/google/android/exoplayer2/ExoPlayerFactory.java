/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): makes the player stand-in; track selection and
 * load control have nothing to choose or buffer, as nothing is rendered.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
