/*
 * Wraps one process-wide MediaPlayer that plays feed audio clips and keeps their card controls in
 * step. The static fields currentAudio and isPaused record which FeedAudioItem owns the player and
 * whether it is paused, and both onPlay and onPause read and change them. onPlay either resumes a
 * paused clip of the same item or stops the old clip, resets the player, sets the new source and
 * calls prepareAsync. Its prepared and completion listeners then switch the holder between the
 * progress, pause and play controls.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

public class CustomMediaPlayer extends MediaPlayer {

    public static FeedAudioItem currentAudio = null;
    public static boolean isPaused = false;
    /**
     * Created eagerly with a private constructor, so getIntance always returns this one player.
     */
    private static final CustomMediaPlayer _instance = new CustomMediaPlayer();

    private CustomMediaPlayer() {
    }

    public static CustomMediaPlayer getIntance() {
        return _instance;
    }

    /**
     * Acts only while a clip is playing; calls made while the player is paused or idle change
     * nothing.
     */
    public void onPause(FeedAudioItem.FeedAudioHolder holder) {
        try {
            if (_instance != null && _instance.isPlaying()) {
                holder.mProgress.setVisibility(View.GONE);
                holder.mPauseMedia.setVisibility(View.GONE);
                holder.mPlayMedia.setVisibility(View.VISIBLE);
                _instance.pause();
                isPaused = true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void onPlay(final FeedAudioItem audioItem, final String media, final FeedAudioItem.FeedAudioHolder holder) {
        try {
            // A playing track, or a paused track other than audioItem, is stopped and reset first,
            // because setDataSource needs the idle state that reset gives.
            if (_instance != null && (_instance.isPlaying() || (isPaused && audioItem != currentAudio))) {
                _instance.stop();
                _instance.reset();
                isPaused = false;
                // Stops the seek bar updates of the item whose clip was just stopped.
                if (currentAudio != null)
                    currentAudio.stopAsyncSeekBar(holder);
            }
            // After a pause, play on the same audioItem resumes the paused track.
            if (isPaused) {
                _instance.start();
                isPaused = false;
                holder.mProgress.setVisibility(View.GONE);
                holder.mPauseMedia.setVisibility(View.VISIBLE);
                holder.mPlayMedia.setVisibility(View.GONE);
            } else {
                // currentAudio is set before preparing, so the prepared and completion listeners
                // work on the new item.
                currentAudio = audioItem;
                _instance.reset();
                _instance.setDataSource(media);
                // The progress indicator stays on, with both buttons hidden, until onPrepared
                // runs.
                holder.mProgress.setVisibility(View.VISIBLE);
                holder.mPauseMedia.setVisibility(View.GONE);
                holder.mPlayMedia.setVisibility(View.GONE);
                _instance.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        holder.mProgress.setVisibility(View.GONE);
                        holder.mPauseMedia.setVisibility(View.VISIBLE);
                        holder.mPlayMedia.setVisibility(View.GONE);

                        currentAudio.mTrackTotal = _instance.getDuration();
                        currentAudio.mTrackProgress = 0;
                        // The duration is in milliseconds and the seek bar counts seconds; a clip
                        // of 185000 ms gives a maximum of 185.
                        holder.mMediaSeekBar.setMax(currentAudio.mTrackTotal / 1000);
                        currentAudio.startAsyncSeekBar(holder);

                        currentAudio.updateTimerTextView(holder);

                        holder.mRunTime.setVisibility(TextView.VISIBLE);
                        _instance.start();
                        isPaused = false;
                    }
                });
                _instance.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        holder.mProgress.setVisibility(View.GONE);
                        holder.mPauseMedia.setVisibility(View.GONE);
                        holder.mPlayMedia.setVisibility(View.VISIBLE);
                        currentAudio.stopAsyncSeekBar(holder);
                        isPaused = false;
                        // Resetting after completion returns the player to idle, and with isPaused
                        // false the next onPlay loads the source again instead of resuming.
                        _instance.reset();
                    }
                });
                // Preparation runs asynchronously, and playback starts only in onPrepared.
                _instance.prepareAsync();
            }
        } catch (IOException | IllegalStateException e) {
            // Failures are only printed; the controls keep whatever state was set before the
            // exception.
            e.printStackTrace();
        }
    }
}
