/*
 * Stand-in for ExoPlayer r2.0 (com.google.android.exoplayer2): a player that renders nothing. It reads the
 * length of the media when prepared, then runs a clock while ready and playing, reaches the end
 * after that length, and tells its listeners of each state on the main thread, as the real player
 * does; a media that can't be read is reported as a player error.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    private long clockStartMs;
    private int audioStreamType;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            set(STATE_ENDED, playWhenReady, durationMs);
            notifyState();
        }
    };

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacksAndMessages(null);
        set(STATE_BUFFERING, playWhenReady, 0);
        try {
            durationMs = mediaSource.loadDuration();
            postState(STATE_READY);
        } catch (final IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    set(STATE_IDLE, playWhenReady, 0);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(e));
                    }
                }
            });
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        set(state, playWhenReady, getCurrentPosition());
        notifyState();
    }

    /** A seek lands at once; listeners then hear the state again, as after the real player's rebuffering. */
    @Override
    public void seekTo(long positionMs) {
        set(state, playWhenReady, Math.max(0, durationMs == TIME_UNSET ? positionMs : Math.min(positionMs, durationMs)));
        postState(state);
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        set(STATE_IDLE, playWhenReady, 0);
        postState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - clockStartMs);
        }
        return positionMs;
    }

    public void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
    }

    private void set(int state, boolean playWhenReady, long positionMs) {
        handler.removeCallbacks(end);
        this.state = state;
        this.playWhenReady = playWhenReady;
        this.positionMs = positionMs;
        clockStartMs = SystemClock.elapsedRealtime();
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(end, Math.max(0, durationMs - positionMs));
        }
    }

    private void postState(final int newState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                set(newState, playWhenReady, getCurrentPosition());
                notifyState();
            }
        });
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
