package br.com.lanbevio.mypush.contact.ui;

/**
 * The body (JSON) that adds users to an existing contact group.
 */
public class AssociateToGroupDTO {
    public long groupId;
    public Long[] userIds;
}
