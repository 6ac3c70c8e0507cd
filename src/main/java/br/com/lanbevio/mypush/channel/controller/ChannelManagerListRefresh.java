/*
 * Drives the swipe-refresh indicator for one DataType. refresh asks ChannelManager to reload the
 * matching data and schedules runner to stop the indicator after 15 seconds. onDataChanged for the
 * same type stops it sooner and removes the pending runner. onResume registers this object as a UI
 * listener and onPause removes it, so the two must be called in pairs.
 */
package br.com.lanbevio.mypush.channel.controller;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

import br.com.lanbevio.mypush.ListRefreshFragment;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.ChannelManagerListener;

import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.Application;

/**
 * Manager refresh listview content
 */
public class ChannelManagerListRefresh extends ListRefreshFragment implements ChannelManagerListener {

    private DataType dataType;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so runner
     * runs on that thread.
     */
    final Handler handler = new Handler();
    Runnable runner = new Runnable() {
        @Override
        public void run() {
            refreshEnded();
        }
    };

    /**
     * Constructor
     *
     * @param swipeLayout - layout showing the refresh indicator
     * @param type        - data type this refresh is bound to
     */
    public ChannelManagerListRefresh(SwipeRefreshLayout swipeLayout, DataType type) {
        super(swipeLayout);
        dataType = type;
    }

    public void onPause() {
        Application.getInstance().removeUIListener(ChannelManagerListener.class, this);
    }

    public void onResume() {
        Application.getInstance().addUIListener(ChannelManagerListener.class, this);
        // Checks only the recents update, whatever dataType is, and stops the indicator if none is
        // running.
        if (!ChannelManager.getInstance().isUpdatingRecents()) {
            refreshEnded();
        }
    }

    @Override
    public void refresh() {
        if (dataType == DataType.RECENT_CHANNELS_FEED) {
            ChannelManager.getInstance().refreshRecents();
        } else if (dataType == DataType.RECOMMENDED_CHANNELS) {
            ChannelManager.getInstance().refreshRecommended();
        } else if (dataType == DataType.SUBSCRIBED_CHANNELS) {
            ChannelManager.getInstance().refreshSubscribed();
        }
        // Timeout fallback, so the indicator stops even if no data change arrives.
        handler.postDelayed(runner, 15000);
    }

    @Override
    public void refreshEnded() {
        stopRefresh();
        // Removing the pending runner keeps a stale timeout from ending a later refresh early.
        handler.removeCallbacks(runner);
    }

    @Override
    public void onDataChanged(DataType dt, boolean error) {
        DebugLog.d("ChannelManagerListRefresh", "Refresh ended: has error? " + error);
        // Other types are ignored. The error flag is only logged and does not change the outcome.
        if (dt == dataType) {
            refreshEnded();
        }
    }

    @Override
    public void onDataStartedChanging(DataType dt) {
        // Nothing to do here
    }

}
