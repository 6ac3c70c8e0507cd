/*
 * Builds and rebinds list rows for audio feed entries, with play and pause buttons, a seek bar and
 * an elapsed/total time label. infilterView reuses the holder tagged on a recycled view or
 * inflates a new row, then sets the widgets from this item's mIsMePlaying and the shared player's
 * isPaused flag, and wires taps to CustomMediaPlayer. startAsyncSeekBar starts a runnable that
 * redraws one row's seek bar and time once per second until the item's flag turns false. The
 * handler, runnable and drawn holder are static, so every audio item shares them.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import java.util.Date;

/**
 * FeedAudioItem - integracao para varios audios na tela
 */
public class FeedAudioItem extends FeedItem {

    /**
     * Created while the class initializes, so it is bound to that thread's looper and runs every
     * posted update on that thread.
     */
    private static Handler mMyHandler = new Handler();

    /**
     * The runnable from the latest startAsyncSeekBar call on any audio item; null until the first
     * one.
     */
    private static Runnable mMyRunnable;

    /**
     * The row that mMyRunnable draws.
     */
    private static FeedAudioHolder mMyHolder;

    /**
     * Set true by startAsyncSeekBar and false by stopAsyncSeekBar; it picks the row state in
     * infilterView and keeps the update loop going.
     */
    private boolean mIsMePlaying = false;

    private String mUrlMidia;

    /**
     * Both hold milliseconds; the runnable copies the player position into mTrackProgress, and
     * with both at 0 the label reads "00:00/00:00".
     */
    public int mTrackProgress;
    public int mTrackTotal;


    public FeedAudioItem(Context _context, long _id, String _pushText, String _pushLink, Date _deliveredDate, int _likeTotal,
                         int _commentsTotal, boolean _pushLiked, boolean _wasCommented, long _channelId) {

        super(_context, _id, _pushText, _pushLink, _deliveredDate, _likeTotal, _commentsTotal, _pushLiked, _wasCommented, _channelId);

        this.mType = FeedType.AUDIO;
        this.mUrlMidia = MyPushServicesHelper.getPushMediaLinkUrl(_id);

        mTrackProgress = 0;
        mTrackTotal = 0;
    }

    public FeedAudioItem(Context _context, RecentFeedEntity _pushEntity) {

        this(_context, _pushEntity.getPush().getId(), _pushEntity.getPush().getBody(),
                _pushEntity.getPush().getLink(), _pushEntity.getDeliveredDate(),
                _pushEntity.getPush().getLikes(), _pushEntity.getPush().getComments(),
                _pushEntity.getPush().isLiked(), _pushEntity.getPush().isCommented(),
                _pushEntity.getPush().getChannelId());
    }

    @Override
    public View infilterView(View _convertView, boolean _noDataAvailable, int _position) {

        FeedAudioHolder itemHolder;

        // A recycled row still carries the click listeners bound for the item it showed before, so
        // they are dropped here.
        if (_convertView != null) {
            itemHolder = (FeedAudioHolder) _convertView.getTag();
            itemHolder.mPlayMedia.setOnClickListener(null);
            itemHolder.mPauseMedia.setOnClickListener(null);
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            _convertView = inflater.inflate(R.layout.fragment_main_feed_list_item_audio, null,
                    false);

            itemHolder = new
                    FeedAudioHolder(_convertView);

            _convertView.setTag(itemHolder);
        }

        // Coloca o visual no estado inicial
        if (!mIsMePlaying) {

            itemHolder.mProgress.setVisibility(View.GONE);

            itemHolder.mPauseMedia.setVisibility(View.GONE);
            itemHolder.mPlayMedia.setVisibility(View.VISIBLE);

            itemHolder.mMediaSeekBar.setProgress(0);

            itemHolder.mRunTime.setVisibility(View.GONE);

            // Remove o update automatico when it draws this row; a loop drawing another row goes on.
            if (mMyRunnable != null && mMyHolder == itemHolder) {
                mMyHandler.removeCallbacks(mMyRunnable);
            }

            // Reseta o tempo restando
            mTrackProgress = 0;
            updateTimerTextView(itemHolder);

        } else {

            // Coloca de acordo com as infos do media player
            if (!CustomMediaPlayer.getIntance().isPaused) {
                itemHolder.mProgress.setVisibility(View.GONE);

                itemHolder.mPauseMedia.setVisibility(View.VISIBLE);
                itemHolder.mPlayMedia.setVisibility(View.GONE);
            } else {
                itemHolder.mProgress.setVisibility(View.GONE);

                itemHolder.mPauseMedia.setVisibility(View.GONE);
                itemHolder.mPlayMedia.setVisibility(View.VISIBLE);
            }

            itemHolder.mRunTime.setVisibility(View.VISIBLE);

            // Inicializa o update automatico
            if (mMyRunnable != null) {
                // The posted runnable draws on the holder it captured in startAsyncSeekBar, not
                // necessarily the holder bound here.
                mMyHandler.post(mMyRunnable);
            }
        }

        // The anonymous listeners below can only capture a final local, not the reassigned
        // itemHolder.
        final FeedAudioHolder holder = itemHolder;

        itemHolder.mPlayMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the player this item, its media URL and the row holder.
                CustomMediaPlayer.getIntance().onPlay(FeedAudioItem.this, mUrlMidia, holder);
            }
        });

        itemHolder.mPauseMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomMediaPlayer.getIntance().onPause(holder);
            }
        });

        redrawIncludesView(itemHolder, _convertView, _position);

        return _convertView;
    }

    /**
     * Rows are drawn only by the three-argument overload, so this one returns null.
     */
    @Override
    public ViewHolderHelper infilterView() {
        return null;
    }

    /**
     * Holder
     */
    public class FeedAudioHolder extends FeedItemHolder {

        public final View mPlayMedia;
        public final View mPauseMedia;
        public final SeekBar mMediaSeekBar;
        public final TextView mRunTime;
        public final ProgressBar mProgress;

        public FeedAudioHolder(View _baseView) {
            super(_baseView);

            this.mPlayMedia = _baseView.findViewById(R.id.buttonPlayAudio);
            this.mPauseMedia = _baseView.findViewById(R.id.pause);
            this.mMediaSeekBar = (SeekBar) _baseView.findViewById(R.id.media_seekbar);
            this.mRunTime = (TextView) _baseView.findViewById(R.id.run_time);
            this.mProgress = (ProgressBar) _baseView.findViewById(R.id.progres_bar);
        }


    }

    /**
     * Para o update assincrono no item atual
     *
     * @param _itemHolder - item que a midia esta tocando
     */
    public void stopAsyncSeekBar(final FeedAudioHolder _itemHolder) {
        // The runnable reads this flag on its next run and stops reposting itself, leaving the
        // seek bar and label as last drawn.
        mIsMePlaying = false;
    }

    /**
     * Retorna string formatada para exssibir na tela
     *
     * @param _timeInMillis - tempo em milis
     * @return - string formatada
     */
    private String getTimeString(int _timeInMillis) {
        String format = "%s:%s";

        // Example: 125000 ms gives sec = 125 % 60 = 5 and min = 2, so "02:05"; minutes wrap at 60,
        // so 3725000 ms also gives "02:05".
        int sec = _timeInMillis / 1000 % 60;
        int min = _timeInMillis / 60000 % 60;

        return String.format(format, numberToString(min), numberToString(sec));
    }

    /**
     * retorna formato numerico para strin
     */
    private String numberToString(int _number) {

        // Pads single digits, so 7 becomes "07" and 12 stays "12".
        return _number < 10 ? "0" + _number : _number + "";
    }

    /**
     * Atualiza o valor apresentado no mostrador de tempo
     */
    public void updateTimerTextView(final FeedAudioHolder _itemHolder) {

        // Builds "elapsed/total", both as mm:ss.
        String timeInfo = getTimeString(mTrackProgress) + "/" + getTimeString(mTrackTotal);

        _itemHolder.mRunTime.setText(timeInfo);
    }

    /**
     * Inicializa o update assyncrono no seekbar
     */
    public void startAsyncSeekBar(final FeedAudioHolder _itemHolder) {

        mIsMePlaying = true;
        // Stored so infilterView can tell whether the row it rebinds is the one being drawn.
        mMyHolder = _itemHolder;

        // Each call replaces the shared runnable; one posted earlier keeps running on its own
        // until its item's flag turns false.
        mMyRunnable = new Runnable() {
            public void run() {

                if (mIsMePlaying) {
                    // The seek bar takes whole seconds and the label milliseconds: a position of
                    // 65400 gives progress 65 and "01:05".
                    _itemHolder.mMediaSeekBar.setProgress(CustomMediaPlayer.getIntance().getCurrentPosition() / 1000);
                    mTrackProgress = CustomMediaPlayer.getIntance().getCurrentPosition();

                    updateTimerTextView(_itemHolder);

                    // Reschedules itself each second; once the flag is false nothing reposts it.
                    mMyHandler.postDelayed(this, 1000);
                }
            }
        };

        // The first update runs as soon as the handler's thread is free, not after a one-second
        // delay.
        mMyHandler.post(mMyRunnable);
    }

    public boolean isIsMePlaying() {
        return mIsMePlaying;
    }

    public void setIsMePlaying(boolean mIsMePlaying) {
        this.mIsMePlaying = mIsMePlaying;
    }
}
