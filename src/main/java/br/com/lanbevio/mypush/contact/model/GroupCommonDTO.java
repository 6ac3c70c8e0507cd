/*
 * Plain public-field holder for a group: ids, name, user id and GroupType.
 */
package br.com.lanbevio.mypush.contact.model;

public class GroupCommonDTO {
    public  String externalId;
    public GroupType groupType;
    public Integer id;
    public String name;
    public Integer userId;
}
