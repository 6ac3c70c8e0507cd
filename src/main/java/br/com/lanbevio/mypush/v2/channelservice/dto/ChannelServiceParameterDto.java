package br.com.lanbevio.mypush.v2.channelservice.dto;

import java.io.Serializable;

/**
 * A free-text parameter of a channel service, filled in by the user when requesting it.
 */
public class ChannelServiceParameterDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
