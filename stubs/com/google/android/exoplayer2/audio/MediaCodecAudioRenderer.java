/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): the audio renderer; nothing is rendered here.
 */
package com.google.android.exoplayer2.audio;

public class MediaCodecAudioRenderer {
}
