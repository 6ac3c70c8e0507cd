package br.com.lanbevio.mypush.v2.channel.dto;

import br.com.lanbevio.mypush.channel.model.CreateChannelDTO;

/**
 * Body of the v2 channel create and update calls: the older CreateChannelDTO (channel, keywords
 * joined by ';', avatar and banner in Base64) holding a ChannelEntityDto.
 */
public class ChannelManagerRequestDto extends CreateChannelDTO {

    /**
     * The channel given to setChannel.
     */
    public ChannelEntityDto getChannel() {
        return (ChannelEntityDto) channel;
    }

    public void setChannel(ChannelEntityDto channel) {
        this.channel = channel;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
