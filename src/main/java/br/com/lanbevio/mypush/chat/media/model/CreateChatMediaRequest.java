package br.com.lanbevio.mypush.chat.media.model;

/**
 * Asks the server to take a chat media file for a contact or a group chat. The first request
 * carries only the file's MD5; when the server does not have that file yet the request is sent
 * again with the content (media, Base64).
 */
public class CreateChatMediaRequest {

    public enum MediaType {
        IMAGE, VIDEO, AUDIO, DOC
    }

    private String mediaName;

    private MediaType mediaType;

    private String md5;

    private String media;

    private Long receiverGroupId;

    private String receiverUsername;

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setReceiverGroupId(Long receiverGroupId) {
        this.receiverGroupId = receiverGroupId;
    }

    public void setReceiverUsername(String receiverUsername) {
        this.receiverUsername = receiverUsername;
    }

}
