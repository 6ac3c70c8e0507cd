/*
 * Bean for one group search hit, with a no-argument constructor and a getter and setter per field,
 * so every field starts as null until set. Each value, including those named like yes/no answers,
 * is a String.
 */
package br.com.lanbevio.mypush.v2.channel.dto;

public class GroupSearchResult {
    /**
     * Fields such as isParticipant, hasPermission and isSilenced are Strings rather than booleans,
     * so turning them into true or false is left to the caller, and a missing value stays null.
     */
    private String groupType;
    private String id;
    private String isParticipant;
    private String hasPermission;
    private String isSilenced;
    private String name;
    private String userId;
    private String isEjjaberdParticipant;

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsParticipant() {
        return isParticipant;
    }

    public void setIsParticipant(String isParticipant) {
        this.isParticipant = isParticipant;
    }

    public String getHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(String hasPermission) {
        this.hasPermission = hasPermission;
    }

    public String getIsSilenced() {
        return isSilenced;
    }

    public void setIsSilenced(String isSilenced) {
        this.isSilenced = isSilenced;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsEjjaberdParticipant() {
        return isEjjaberdParticipant;
    }

    public void setIsEjjaberdParticipant(String isEjjaberdParticipant) {
        this.isEjjaberdParticipant = isEjjaberdParticipant;
    }

    @Override
    public String toString() {
        // Prints all eight fields under the label "ClassPojo" rather than the class name; a null
        // field prints as the text null.
        return "ClassPojo [groupType = " + groupType + ", id = " + id + ", isParticipant = " + isParticipant + ", hasPermission = " + hasPermission + ", isSilenced = " + isSilenced + ", name = " + name + ", userId = " + userId + ", isEjjaberdParticipant = " + isEjjaberdParticipant + "]";
    }
}
