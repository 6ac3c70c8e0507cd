/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): the default maker of data sources; the
 * stand-in media source reads only the length of the media.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
