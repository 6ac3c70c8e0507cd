/*
 * Carries one result of a phone-number lookup as a plain bean with no logic: the phone-book entry
 * that was searched and, when isUser is true, the profile of the account matched to it.
 */
package br.com.lanbevio.mypush.account;

/**
 * The server's answer for one searched phone: the phone-book name (localId) and number, and the
 * MyPush user found for it, if any (isUser).
 */
public class UserMobileMatch {

    /**
     * A long, so an unset id reads as 0 rather than null; check isUser before relying on it.
     */
    private long userId;

    private String localId;

    private String username;

    private String firstName;

    private String lastName;

    private String email;

    private String phone;

    private String culture;

    /**
     * Its getter is hasAvatar() rather than isHasAvatar(), so tools that pair bean accessors with
     * fields by name will not match it to this field.
     */
    private boolean hasAvatar;

    /**
     * Read through isUser() but written through setUser(boolean); the setter name drops the "is"
     * that the field name has.
     */
    private boolean isUser;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCulture() {
        return culture;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    public boolean hasAvatar() {
        return hasAvatar;
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean isUser) {
        this.isUser = isUser;
    }

}
