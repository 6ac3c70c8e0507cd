/*
 * Callback contract for UI listeners, told when one of three channel data sets starts changing and
 * when it finishes, with an error flag.
 */
package br.com.lanbevio.mypush.channel;

import com.dorrotro.android.data.BaseUIListener;

public interface ChannelManagerListener extends BaseUIListener {
    enum DataType {
        RECENT_CHANNELS_FEED,
        RECOMMENDED_CHANNELS,
        SUBSCRIBED_CHANNELS,
    }

    void onDataStartedChanging(DataType dataType);
    void onDataChanged(DataType dataType, boolean error);
}
