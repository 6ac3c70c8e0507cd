/*
 * Immutable holder for a sign-up request: username, email, password and its confirmation, a
 * culture code, a portal flag and a source, all set once by the constructor and only read
 * afterwards.
 */
package br.com.lanbevio.mypush.v2.account.dto;

public class NewLayoutCreateUserRequestDto {

    private String username;
    private String password;
    private String passwordConfirmation;
    private String email;
    private boolean fromPortal;
    private String source;
    private String iso;

    /**
     * Argument order differs from field order: email comes second and iso fifth, so callers must
     * follow this signature, not the field list.
     */
    public NewLayoutCreateUserRequestDto(String username, String email, String password, String passwordConfirmation, String iso, boolean fromPortal, String source) {
        super();
        this.username = username;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
        this.email = email;
        this.fromPortal = fromPortal;
        this.source = source;
        this.iso = iso;
    }


    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPasswordConfirmation() {
        return passwordConfirmation;
    }

    public String getEmail() {
        return email;
    }

    public boolean isFromPortal() {
        return fromPortal;
    }

    public String getSource() {
        return source;
    }

    /**
     * Exposes the iso field under the name culture; no other getter returns it.
     */
    public String getCulture() {
        return iso;
    }

}
