/*
 * Pairs a channel name with one ChannelServicesEntityDto. It is a plain holder of getters and
 * setters with no logic.
 */
package br.com.lanbevio.mypush.v2.channelservice.dto;

public class ChannelServiceDto {

    private String channelName;
    private ChannelServicesEntityDto service;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public ChannelServicesEntityDto getService() {
        return service;
    }

    public void setService(ChannelServicesEntityDto service) {
        this.service = service;
    }
}
