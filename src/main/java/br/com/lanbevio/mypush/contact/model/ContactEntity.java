/*
 * Maps one row of the Contact table through ORMLite annotations. The only logic is in setUserId,
 * which writes the user id into both userId and _id so that the two columns stay equal. Every
 * other member is a plain getter or setter, and nothing else keeps the two id columns in step.
 */
package br.com.lanbevio.mypush.contact.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A phone-book contact matched against the MyPush users, kept in the "Contact" table keyed by
 * phone. The columns stay in this order: ContactsListFragment reads "SELECT * FROM Contact" by
 * the positions in ContactEnum; "_id" is the row id a CursorAdapter needs (the user id).
 */
@DatabaseTable(tableName = "Contact")
public class ContactEntity {

    @DatabaseField(columnName = "culture")
    private String culture;

    @DatabaseField(columnName = "email")
    private String email;

    @DatabaseField(columnName = "firstName")
    private String firstName;

    @DatabaseField(columnName = "hasAvatar")
    private boolean hasAvatar;

    /**
     * This field has no setter of its own and is written only by setUserId. A contact whose user
     * id is never set keeps the default 0 here.
     */
    @DatabaseField(columnName = "_id")
    private long _id;

    @DatabaseField(columnName = "isUser")
    private boolean isUser;

    @DatabaseField(columnName = "lastName")
    private String lastName;

    /**
     * ContactLoader sorts the contact list by this column, ignoring case, so this value decides
     * where a contact appears in the list.
     */
    @DatabaseField(columnName = "localId")
    private String localId;

    /**
     * ORMLite uses phone as the primary key. Two contacts with the same number therefore map to
     * one row.
     */
    @DatabaseField(columnName = "phone", id = true)
    private String phone;

    @DatabaseField(columnName = "userId")
    private long userId;

    @DatabaseField(columnName = "username")
    private String username;

    public String getCulture() {
        return culture;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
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

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Also copies the value into _id. For example, setUserId(42) stores 42 in both userId and _id,
     * so the row id the adapter sees matches the user id.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        this._id = userId;
    }

}
