/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): a media to play. The stand-in player only
 * needs its length.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /** The length of the media in milliseconds; IOException when it can't be read. */
    long loadDuration() throws IOException;
}
