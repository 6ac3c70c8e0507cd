/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): the container formats to extract; the
 * stand-in media source reads only the length of the media.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
