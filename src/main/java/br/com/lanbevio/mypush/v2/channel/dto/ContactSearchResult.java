package br.com.lanbevio.mypush.v2.channel.dto;

/**
 * A user found by the contact search of a channel. Like GroupSearchResult, every field is held as
 * a String.
 */
public class ContactSearchResult {
    private String userId;
    private String username;
    private String firstName;
    private String lastName;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
