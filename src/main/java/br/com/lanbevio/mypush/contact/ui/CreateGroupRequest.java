package br.com.lanbevio.mypush.contact.ui;

/**
 * The body (JSON) that creates a contact group (group id 0) or updates one: the group, the ids
 * of its members besides the owner, and its avatar (Base64; "" removes it, null keeps it).
 */
public class CreateGroupRequest {

    public static class GroupRequest {

        private long id;

        private long userId;

        private String name;

        private String description;

        public GroupRequest(long id, long userId, String name, String description) {
            this.id = id;
            this.userId = userId;
            this.name = name;
            this.description = description;
        }
    }

    private GroupRequest group;

    private Long[] userIds;

    private String avatar;

    public CreateGroupRequest(GroupRequest group, Long[] userIds, String avatar) {
        this.group = group;
        this.userIds = userIds;
        this.avatar = avatar;
    }
}
