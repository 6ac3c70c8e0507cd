package br.com.lanbevio.mypush.services;

/**
 * The server's answer to a support (SAC) request: either the group chat opened for it
 * (groupId > 0) or the attendant to chat with directly (userId and username).
 */
public class CreateSACResponse {

    private long groupId;

    private String groupName;

    private long groupType;

    private long ownerId;

    private long userId;

    private String username;

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getGroupType() {
        return groupType;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

}
