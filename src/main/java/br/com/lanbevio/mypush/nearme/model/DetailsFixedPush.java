package br.com.lanbevio.mypush.nearme.model;

import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.channel.model.ChannelServiceEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushEntity;

import java.util.List;

/**
 * A push fixed at a place, found near the user: the push, its channel and counters, the
 * support services (sacs) the channel offers there, and when the user received it (0 if not yet).
 */
public class DetailsFixedPush {

    private ChannelEntity channel;

    private PushEntity push;

    private long likes;

    private long subscriptions;

    private boolean subscribed;

    private long received;

    private float distance;

    private List<ChannelServiceEntity> sacs;

    public ChannelEntity getChannel() {
        return channel;
    }

    public PushEntity getPush() {
        return push;
    }

    public long getLikes() {
        return likes;
    }

    public long getSubscriptions() {
        return subscriptions;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public long getReceived() {
        return received;
    }

    public float getDistance() {
        return distance;
    }

    public List<ChannelServiceEntity> getSacs() {
        return sacs;
    }

    public boolean isReceived() {
        return received > 0;
    }

}
