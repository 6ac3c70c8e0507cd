/*
 * Carries the extra details of a user interaction: a user id and name, a channel name, a push
 * title and a sender. Gson matches JSON keys to the capitalized field names exactly as written, so
 * the key "PushTitle" fills PushTitle.
 */
package br.com.lanbevio.mypush.v2.interaction.dto;

import com.google.gson.annotations.SerializedName;

public class UserInteractionExtrasDto {
    private Long UserId;

    private String UserName;

    private String ChannelName;

    private String PushTitle;

    /**
     * Read from and written to the JSON key "Remetente" instead of "Sender".
     */
    @SerializedName("Remetente")
    private String Sender;

    public UserInteractionExtrasDto(Long userId, String userName, String channelName, String pushTitle, String sender) {
        this.UserId = userId;
        this.UserName = userName;
        this.ChannelName = channelName;
        this.PushTitle = pushTitle;
        this.Sender = sender;
    }

    public Long getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public String getPushTitle() {
        return PushTitle;
    }

    public String getSender() {
        return Sender;
    }
}
