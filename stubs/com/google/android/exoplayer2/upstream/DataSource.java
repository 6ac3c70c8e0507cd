/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): reads media data; the stand-in media source
 * reads only the length of the media.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
