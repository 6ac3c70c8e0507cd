/*
 * A plain holder for one person, filled from the server's listing or through its setters.
 * myPushUserId, groupContactId, contactId, email, cpf and phone have setters but no getters, so
 * this class lets them be filled but not read back.
 */
package br.com.lanbevio.mypush.send;

/**
 * A person a push can be sent to (a contact of the sender or a MyPush user), as listed by the
 * server; selected marks the ones picked in the list.
 */
public class UserItem {

    /**
     * The class keeps five separate ids. None is derived from another, so setting one leaves the
     * others unchanged, and any id never set stays 0.
     */
    private long id;

    private long userId;

    private long myPushUserId;

    private long groupContactId;

    private long contactId;

    /**
     * contactType is a raw int, and its possible values are not defined in this class.
     */
    private int contactType;

    /**
     * First and last name are kept apart, no full name is built here, and either may be null.
     */
    private String firstName;

    private String lastName;

    private String email;

    private String cpf;

    private String phone;

    private String username;

    /**
     * selected starts false and changes only through setSelected.
     */
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setMyPushUserId(long myPushUserId) {
        this.myPushUserId = myPushUserId;
    }

    public void setGroupContactId(long groupContactId) {
        this.groupContactId = groupContactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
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

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
