/*
 * Keeps one ExoPlayer per caller-chosen integer key in a static map, so chat audio can be played,
 * paused and seeked by key. playMedia pauses every player already in the map. It then builds and
 * prepares a player for the key if none exists, starts a one-second progress loop on a shared
 * Handler, and starts playback. A listener on each player reports ready, pause and stop to a
 * TrackProgressListener, and when playback ends it releases the player and removes it from the
 * map. The isSeekTo flag, set by the seek methods, makes the next ready state skip its onReady
 * call; all state is static and shared by every caller.
 */
package br.com.lanbevio.mypush.chat.controller;

import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;

import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChatMediaController {


	public MediaCodecAudioRenderer mediaCodecAudioRenderer;
	/**
	 * Entries are added by playMedia and removed when playback ends or by pauseAllMedia; a key
	 * absent here means the next playMedia builds a fresh player from the start.
	 */
	public static HashMap<Integer, SimpleExoPlayer> players = new HashMap<>();
	/**
	 * The progress loop posted most recently; only this one is cancelled when a new loop starts.
	 */
	private static Runnable current;

	/**
	 * Created when the class loads, so it posts to the looper of the thread that first loads the
	 * class.
	 */
	private static Handler timerHandler = new Handler();
	/**
	 * Milliseconds between two onProgress reports.
	 */
	private static int PERIOD = 1000;

	/**
	 * Shared by all players, so a seek on one key can swallow the next onReady of whichever player
	 * reaches the ready state first.
	 */
	private static boolean isSeekTo = false;

	private ChatMediaController() {

	}

	/**
	 * Default bandwidth meter and load control, with adaptive track selection driven by that
	 * meter.
	 */
	private static SimpleExoPlayer newPlayer() {
		BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		TrackSelection.Factory audioTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
		TrackSelector trackSelector = new DefaultTrackSelector(audioTrackSelectionFactory);
		LoadControl loadControl = new DefaultLoadControl();
		return ExoPlayerFactory.newSimpleInstance(MyPushApplication.getAppContext(), trackSelector, loadControl);
	}

	public static SimpleExoPlayer getPlayer(int hashCode) {
		return players.get(hashCode);
	}

	public static void playMedia(final int hashCode, String currentFile, long seekPart, final TrackProgressListener listener) {
		// Players are only paused here, not released, so each keeps its position for a later call
		// with its key.
		for (Map.Entry<Integer, SimpleExoPlayer> entry : players.entrySet()) {
			entry.getValue().setPlayWhenReady(false);
		}

		SimpleExoPlayer player = players.get(hashCode);
		if(player == null) {
			DataSource.Factory dataSource = new DefaultDataSourceFactory(MyPushApplication.getAppContext(), "AudioExoPlayer");
			// Load errors on this source are only logged; the listener gets no callback for them.
			ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(currentFile), dataSource, new DefaultExtractorsFactory(), new Handler(), new ExtractorMediaSource.EventListener() {
				@Override
				public void onLoadError(IOException error) {
					DebugLog.d("Error setting media source:", error.getMessage());
				}
			});

			player = newPlayer();

			player.addListener(new ExoPlayer.EventListener() {
				@Override
				public void onTimelineChanged(Timeline timeline, Object manifest) {

				}

				@Override
				public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

				}

				@Override
				public void onLoadingChanged(boolean isLoading) {

				}

				@Override
				public void onPlayerStateChanged(boolean playWhenReady,
						int playbackState) {
					// Looked up again on each event because the entry may already have been
					// removed.
					SimpleExoPlayer player = players.get(hashCode);
					// Ready with playWhenReady true reports the duration, unless a seek caused
					// this ready state; in that case the flag is cleared instead.
					if ((playbackState == ExoPlayer.STATE_READY) && playWhenReady) {
						if (listener != null && player != null && !isSeekTo) {
							listener.onReady((int) player.getDuration());
						} else
							isSeekTo = false;
					} else if (playbackState == ExoPlayer.STATE_ENDED) {
						// Releasing and removing the entry means the same key later gets a new
						// player that starts from zero.
						if (player != null){
							player.stop();
							player.release();
							players.remove(hashCode);
						}
						if (listener != null)
							listener.onStop();
					} else if (!playWhenReady) {
						if (listener != null)
							listener.onPause();
					}
				}

				@Override
				public void onPlayerError(ExoPlaybackException error) {
					DebugLog.d("Error onPlayerError:", error.getMessage());
				}

				@Override
				public void onPositionDiscontinuity() {
					DebugLog.e("Info", "onPositionDiscontinuity");
				}
			});
			// Prepared before it is stored, so every player in the map has a media source.
			player.prepare(mediaSource);
			players.put(hashCode, player);
		}

		// Only the previous loop is cancelled, so at most one progress loop is left running; both
		// branches build the same Runnable for the new key.
		if (current != null) {
			timerHandler.removeCallbacks(current);
			current = new Runnable() {
				@Override
				public void run() {
					// The loop stops itself, without reposting, once the player is gone from the
					// map or there is no listener.
					SimpleExoPlayer player = players.get(hashCode);
					if (listener != null && player != null) {
						listener.onProgress((int) player.getCurrentPosition());
						DebugLog.e("listener.onProgress", "hashcode: " + hashCode);
						timerHandler.postDelayed(this, PERIOD);
					}
				}
			};
		} else {
			current = new Runnable() {
				@Override
				public void run() {
					SimpleExoPlayer player = players.get(hashCode);
					if (listener != null && player != null) {
						listener.onProgress((int) player.getCurrentPosition());
						DebugLog.e("listener.onProgress", "hashcode: " + hashCode);
						timerHandler.postDelayed(this, PERIOD);
					}
				}
			};
		}

		// The first progress report runs at once; later ones come every PERIOD ms.
		timerHandler.post(current);

		try {
			player.setPlayWhenReady(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The flag keeps the ready state that follows the seek from calling onReady a second time.
	 */
	public static void seekTo(int hashCode, int seekPart) {
		SimpleExoPlayer player = players.get(hashCode);
		if (player != null) {
			isSeekTo = true;
			player.seekTo(seekPart);
		}
	}

	/**
	 * Chooses the voice-call stream when isNear is true and the music stream otherwise, then seeks
	 * to seekPart ms; like seekTo, it suppresses the next onReady.
	 */
	public static void seekToSpeakerCall(int hashCode, int seekPart, boolean isNear) {
		SimpleExoPlayer player = players.get(hashCode);
		if (player != null) {
			isSeekTo = true;
			if (isNear)
				player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			else
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			player.seekTo(seekPart);
		}
	}

	/**
	 * The player stays in the map, so a later playMedia with the same key resumes from the current
	 * position.
	 */
	public static void pauseMedia(int hashCode) {
		ExoPlayer player = players.get(hashCode);
		if (player != null) {
			player.setPlayWhenReady(false);
		}
	}

	/**
	 * Releases every player and empties the map; the progress loop stops at its next tick because
	 * the lookup then returns null.
	 */
	public static void pauseAllMedia() {
		for (Map.Entry<Integer, SimpleExoPlayer> entry : players.entrySet()) {
			entry.getValue().setPlayWhenReady(false);
			entry.getValue().release();
		}
		players.clear();
	}

	/**
	 * Durations and positions are milliseconds, cast from long to int.
	 */
	public interface TrackProgressListener {
		void onReady(int duration);
		void onPause();
		void onStop();
		void onProgress(int position);
	}
}
