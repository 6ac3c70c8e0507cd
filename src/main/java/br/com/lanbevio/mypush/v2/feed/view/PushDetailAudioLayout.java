/*
 * Renders a push's audio item with play, pause, a loading spinner and a seek bar, and plays its
 * media link through one static MediaPlayer. The first play press resets that player and prepares
 * the stream on a background task. startTrack then starts playback at the seek bar's position, and
 * runSeekBar moves the bar once a second. Pause keeps the position, play resumes from the bar, and
 * on completion a fresh player takes over. The flags mIsDownloading, mIsPlaying and mIsPaused
 * decide which controls drawView shows.
 */
package br.com.lanbevio.mypush.v2.feed.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.main.view.FeedItem;

import java.io.IOException;
import java.util.Date;

public class PushDetailAudioLayout extends FeedItem {

	/**
	 * Shared by every item. Constructing any item releases the current player and creates a new
	 * one, which stops audio that another item had started.
	 */
	public static MediaPlayer MIDIA_INSTANCE = new MediaPlayer();

	private DownloadAsync _downloadTask;
	/**
	 * Track length in seconds, taken from the prepared player and used as the seek bar's maximum.
	 */
	private int mTrackDuration;
	private int trackLength = 0;
	/**
	 * Playback position in whole seconds, the seek bar's unit; for example, a player position of
	 * 2500 ms is stored as 2.
	 */
	private int mCurrentPosition = 0;
	private boolean mIsPlaying = false;
	private boolean mIsDownloading = false;
	private boolean mIsPaused = false;
	private String mUrlMidia;

	public PushDetailAudioLayout(Context context, long pushId, String description, String url, Date pushDate, int totalLikes,
			int totalComments, boolean pushLiked, boolean pushCommented, long channelId) {
		super(context, pushId, description, url, pushDate, totalLikes, totalComments, pushLiked, pushCommented, channelId);
		mType = FeedType.AUDIO;
		mUrlMidia = MyPushServicesHelper.getPushMediaLinkUrl(pushId);
		if (MIDIA_INSTANCE != null) {
			MIDIA_INSTANCE.release();
		}
		MIDIA_INSTANCE = new MediaPlayer();
	}

	@Override
	public View infilterView(View feedContent, boolean forExhibition, int position) {
		// Returns null; this item builds its view through the no-argument infilterView below.
		return null;
	}

	@Override
	public ViewHolderHelper infilterView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View feedContent = inflater.inflate(R.layout.v2_activity_push_detail_audio_layout, null);

		final FeedAudioHolder holder = new FeedAudioHolder(feedContent);
		feedContent.setTag(holder);

		redrawIncludesView(holder);
		drawView(holder);
		
		// Puts back the last known position when the view is inflated again.
		holder.mMediaSeekBar.setProgress(mCurrentPosition);

		MIDIA_INSTANCE.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mIsPlaying = false;
				mIsPaused = false;
				MIDIA_INSTANCE.release();
				MIDIA_INSTANCE = new MediaPlayer();
				// The new player needs this listener again, or the end of the next track would not
				// reset the item's state and controls.
				MIDIA_INSTANCE.setOnCompletionListener(this);
				mCurrentPosition = 0;
				holder.mMediaSeekBar.setProgress(0);
				drawView(holder);
			}
		});

		holder.mPlayMedia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored while preparing or playing. A paused item resumes on the same
				// player, and any other state prepares the stream anew.
				if (!mIsDownloading && !mIsPlaying) {
					if (mIsPaused) {
						mIsPaused = false;
						mIsPlaying = true;
						mCurrentPosition = holder.mMediaSeekBar.getProgress();
						// the seek bar counts seconds, the player milliseconds
						MIDIA_INSTANCE.seekTo(mCurrentPosition * 1000);
						MIDIA_INSTANCE.start();
						runSeekBar(holder);
						drawView(holder);
					} else {
						try {
							// Stops a player still running, for example from another item, and
							// resets the shared player before this one prepares. An illegal state
							// here is only logged.
							if (MIDIA_INSTANCE != null) {
								if (MIDIA_INSTANCE.isPlaying()) {
									MIDIA_INSTANCE.stop();
								}
								MIDIA_INSTANCE.reset();
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						_downloadTask = new DownloadAsync();
						mIsDownloading = true;
						drawView(holder);
						_downloadTask.execute(holder);
					}
				}
			}
		});

		holder.mPauseMedia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved in seconds. A later play press reads the position from the seek bar, not
				// from this field.
				mCurrentPosition = MIDIA_INSTANCE.getCurrentPosition() / 1000;
				MIDIA_INSTANCE.pause();
				mIsPlaying = false;
				mIsPaused = true;
				_downloadTask = null;
				drawView(holder);
			}
		});

		holder.mMediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (MIDIA_INSTANCE != null) {
					if (fromUser) {
						// Only drags by the user seek, with seconds scaled to milliseconds;
						// updates from runSeekBar arrive with fromUser false and do not feed back
						// into the player.
						MIDIA_INSTANCE.seekTo(progress * 1000);
					}
				}
			}
		});
		ViewHolderHelper helper = new ViewHolderHelper();
		helper.holder = holder;
		helper.view = feedContent;
		return helper;
	}

	public void drawView(FeedAudioHolder holder) {
		if (mIsDownloading) {
			holder.mProgress.setVisibility(View.VISIBLE);
			holder.mPlayMedia.setVisibility(View.GONE);
			holder.mPauseMedia.setVisibility(View.GONE);
		} else {
			if (mIsPlaying) {
				holder.mProgress.setVisibility(View.GONE);
				holder.mPlayMedia.setVisibility(View.GONE);
				holder.mPauseMedia.setVisibility(View.VISIBLE);
			} else {
				holder.mProgress.setVisibility(View.GONE);
				holder.mPlayMedia.setVisibility(View.VISIBLE);
				holder.mPauseMedia.setVisibility(View.GONE);
			}
		}
	}

	public class FeedAudioHolder extends PushDetailItemHolder {

		public final TextView mRunTime;
		public final TextView mTotalTime;
		public final ProgressBar mProgress;
		public final SeekBar mMediaSeekBar;
		public final View mPlayMedia;
		public final View mPauseMedia;

		public FeedAudioHolder(View view) {
			super(view);
			mPlayMedia = view.findViewById(R.id.play);
			mPauseMedia = view.findViewById(R.id.pause);
			mMediaSeekBar = (SeekBar) view.findViewById(R.id.media_seekbar);
			mRunTime = (TextView) view.findViewById(R.id.run_time);
			mTotalTime = (TextView) view.findViewById(R.id.total_time);
			mProgress = (ProgressBar) view.findViewById(R.id.progres_bar);

		}
	}

	private class DownloadAsync extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Runs off the UI thread; the flags set here are read by startTrack once
				// onPostExecute runs on the UI thread.
				MIDIA_INSTANCE.setDataSource(mUrlMidia);
				MIDIA_INSTANCE.prepare();
				// Milliseconds to whole seconds; for example, 185400 ms becomes a seek bar maximum
				// of 185.
				mTrackDuration = MIDIA_INSTANCE.getDuration() / 1000;
				mIsPlaying = true;
			} catch (IOException e) {
				e.printStackTrace();
				mIsPlaying = false;
			}
			// Cleared whether or not preparation succeeded, so the redraw in startTrack swaps the
			// spinner back to a button either way.
			mIsDownloading = false;
			// Returns the holder passed to execute, so onPostExecute can hand it to startTrack.
			return params[0];
		}

		@Override
		protected void onPostExecute(Object result) {
			PushDetailAudioLayout.this.startTrack(result);
		}

	}

	private void startTrack(Object obj) {
		FeedAudioHolder holder = (FeedAudioHolder) obj;
		drawView(holder);
		// A stream that failed to prepare leaves the player unprepared: play shows again instead.
		if (!mIsPlaying) {
			return;
		}
		holder.mMediaSeekBar.setMax(mTrackDuration);
		// Playback starts at the bar's current position in seconds, which is 0 for a bar that has
		// not moved.
		mCurrentPosition = holder.mMediaSeekBar.getProgress();
		MIDIA_INSTANCE.seekTo(mCurrentPosition * 1000);
		MIDIA_INSTANCE.start();
		runSeekBar(holder);

	}

	private void runSeekBar(final FeedAudioHolder holder) {
		// The Handler binds to the looper of the calling thread, which is the UI thread on both
		// the click path and the onPostExecute path.
		final Handler handler = new Handler();
		MyPushApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Re-posts itself every second and stops on the first tick after playback pauses,
				// ends or starts loading again; each play or resume starts a new loop.
				if (!mIsPaused && !mIsDownloading && mIsPlaying) {
					if (MIDIA_INSTANCE != null) {
						mCurrentPosition = MIDIA_INSTANCE.getCurrentPosition() / 1000;
						holder.mMediaSeekBar.setProgress(mCurrentPosition);
					}
					handler.postDelayed(this, 1000);

				}
			}
		});
	}

}
