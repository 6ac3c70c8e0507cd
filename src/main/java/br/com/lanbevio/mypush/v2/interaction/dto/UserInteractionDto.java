/*
 * Holds one user interaction as Gson reads it from JSON: ids, a type code, a creation date, a
 * status code and a raw extras string. Gson fills the serialized fields and leaves the extras
 * string unparsed. A caller can attach a UserInteractionExtrasDto afterward through
 * setDeserializedExtras.
 */
package br.com.lanbevio.mypush.v2.interaction.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserInteractionDto {
    /**
     * Marked transient, so Gson neither reads nor writes it. It stays null until
     * setDeserializedExtras is called, and nothing here links it to the extras string.
     */
    private transient UserInteractionExtrasDto deserializedextras;

    private Long id;

    private Long userId;

    private InteractionType interactionType;

    private Date creationDate;

    private Long channelId;

    private Long serviceId;

    private Long pushId;

    /**
     * Kept as a plain string, and nothing in this class parses it into deserializedextras.
     */
    private String extras;

    private InteractionStatus status;

    public UserInteractionDto(Long id, Long userId, InteractionType interactionType, Date creationDate, Long channelId, Long serviceId, Long pushId, String extras, InteractionStatus status) {
        this.id = id;
        this.userId = userId;
        this.interactionType = interactionType;
        this.creationDate = creationDate;
        this.channelId = channelId;
        this.serviceId = serviceId;
        this.pushId = pushId;
        this.extras = extras;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public InteractionType getInteractionType() {
        return interactionType;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Long getChannelId() {
        return channelId;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public Long getPushId() {
        return pushId;
    }

    public String getExtras() {
        return extras;
    }

    public UserInteractionExtrasDto getDeserializedExtras() {
        return deserializedextras;
    }

    public void setDeserializedExtras(UserInteractionExtrasDto extras) {
        this.deserializedextras = extras;
    }

    public InteractionStatus getStatus() {
        return status;
    }

    /**
     * Status is the only serialized field with a setter, so it can change after construction while
     * the other fields stay fixed.
     */
    public void setStatus(InteractionStatus status) {
        this.status = status;
    }

    /**
     * Gson reads and writes each constant by the quoted number in its SerializedName rather than
     * by its name, so JSON "4" becomes CHANNEL_PUSH_COMMENT. No constant carries "7".
     */
    public enum InteractionType {
        @SerializedName("1")
        CHANNEL_SUBSCRIBED,
        @SerializedName("2")
        CHANNEL_LIKED,
        @SerializedName("3")
        CHANNEL_PUSH_LIKED,
        @SerializedName("4")
        CHANNEL_PUSH_COMMENT,
        @SerializedName("5")
        CHANNEL_PUSH_SHARED,
        @SerializedName("6")
        PUSH_RECEIVED,
        @SerializedName("8")
        EMAIL_TO_PUSH,
        @SerializedName("9")
        SHARED_NEWS,
        @SerializedName("10")
        PUSH_MESSAGE,
        @SerializedName("11")
        COMMENT_ON_COMMENTED_PUSH,
        @SerializedName("12")
        COMMENT_ON_LIKED_PUSH,
        @SerializedName("13")
        CPF_REQUESTED,
    }

    /**
     * Serialized as "0" for PENDING and "1" for VIEWED, not by constant name.
     */
    public enum InteractionStatus {
        @SerializedName("0")
        PENDING,
        @SerializedName("1")
        VIEWED
    }
}
