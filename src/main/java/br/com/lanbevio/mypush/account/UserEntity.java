/*
 * Maps the signed-in user between the local "User" table and the JSON of the registration request.
 * ORMLite reads and writes each annotated field under its column name. The two unannotated fields,
 * phonemin and passwordConfirmation, exist only on the object, so they appear only in what is
 * serialized from it. The class is a plain bean with one getter and setter per field and no logic
 * of its own.
 */
package br.com.lanbevio.mypush.account;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The signed-in user, kept as the single row of the "User" table (UserDbHelper), with the
 * credentials and token used to re-login. Also the body of the registration request (Gson).
 */
@DatabaseTable(tableName = "User")
public class UserEntity {

    /**
     * Local primary key that ORMLite fills in when the row is created; it is separate from id, so
     * setting id never changes which row is updated.
     */
    @DatabaseField(generatedId = true)
    private long dbId;

    /**
     * Kept in a column of its own next to dbId; a user built in code reads 0 here until it is set.
     */
    @DatabaseField(columnName = "id")
    private long id;

    @DatabaseField(columnName = "userName")
    private String userName;

    @DatabaseField(columnName = "password")
    private String password;

    @DatabaseField(columnName = "token")
    private String token;

    /**
     * Stored as a column, so the signed-in state is kept in the database together with the
     * credentials beside it.
     */
    @DatabaseField(columnName = "loggedIn")
    private boolean loggedIn;

    @DatabaseField(columnName = "firstName")
    private String firstName;

    @DatabaseField(columnName = "lastName")
    private String lastName;

    @DatabaseField(columnName = "email")
    private String email;

    @DatabaseField(columnName = "phone")
    private String phone;

    private String phonemin;

    @DatabaseField(columnName = "country")
    private String country;

    @DatabaseField(columnName = "cpf")
    private String cpf;

    /**
     * Like phonemin, not a column: it exists only on objects built in code, such as the one sent
     * to register, and is null on any user read from the table.
     */
    private String passwordConfirmation;

    @DatabaseField(columnName = "xmppUserName")
    private String xmppUserName;

    @DatabaseField(columnName = "xmppHash")
    private String xmppHash;

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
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

    public String getPhonemin() {
        return phonemin;
    }

    public void setPhonemin(String phonemin) {
        this.phonemin = phonemin;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getPasswordConfirmation() {
        return passwordConfirmation;
    }

    public void setPasswordConfirmation(String passwordConfirmation) {
        this.passwordConfirmation = passwordConfirmation;
    }

    public String getXmppUserName() {
        return xmppUserName;
    }

    public void setXmppUserName(String xmppUserName) {
        this.xmppUserName = xmppUserName;
    }

    public String getXmppHash() {
        return xmppHash;
    }

    public void setXmppHash(String xmppHash) {
        this.xmppHash = xmppHash;
    }

}
