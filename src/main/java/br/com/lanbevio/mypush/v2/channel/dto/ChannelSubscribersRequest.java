package br.com.lanbevio.mypush.v2.channel.dto;

/**
 * Body of the list of a channel's subscribers; the channel id also goes into the URL.
 */
public class ChannelSubscribersRequest {
    private long channelId;

    public ChannelSubscribersRequest(long channelId) {
        this.channelId = channelId;
    }

    public long getChannelId() {
        return channelId;
    }
}
