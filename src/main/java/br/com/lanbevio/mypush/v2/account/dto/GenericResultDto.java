/*
 * Carries the outcome of an account operation: a free-text status, an AuthStatus code and a
 * partial-register id, each set and read through plain accessors. The enum begins with the one
 * success value, OK, and every later constant is an error code.
 */
package br.com.lanbevio.mypush.v2.account.dto;

public class GenericResultDto {

    private String auth_status;
    /**
     * Typed counterpart to auth_status; nothing in this class keeps the two values in step.
     */
    private AuthStatus auth_status_code;
    /**
     * Primitive long, so it reads 0 when never set rather than null.
     */
    private long partialRegisterId;

    public AuthStatus getAuth_status_code() {
        return auth_status_code;
    }

    public void setAuth_status_code(AuthStatus auth_status_code) {
        this.auth_status_code = auth_status_code;
    }

    public String getAuth_status() {
        return auth_status;
    }

    public void setAuth_status(String auth_status) {
        this.auth_status = auth_status;
    }

    public long getPartialRegisterId() {
        return partialRegisterId;
    }

    public void setPartialRegisterId(long partialRegisterId) {
        this.partialRegisterId = partialRegisterId;
    }

    public enum AuthStatus {
        // Success Status Codes
        OK,
        // Error Status Codes
        INVALID_CREDENTIALS,
        PASSWORD_DOES_NOT_MATCH,
        INVALID_USERNAME,
        INVALID_PASSWORD,
        INVALID_CPF,
        INVALID_NAME,
        INVALID_PHONE,
        PENDING_CONFIRMATION,
        USER_ALREADY_EXISTS,
        UNAUTHORIZED,
        TOKEN_EXPIRED,
        ANONYMOUS,
        USER_NOT_EXISTS,
        INVALID_ACTIVATION_CODE,
        ERROR,
        INVALID_EMAIL,
        USER_ALREADY_EXISTS_EMAIL,
        USER_ALREADY_EXISTS_PHONE,
        USER_ALREADY_EXISTS_CPF,
        REQUIRED_CPF,
        FIRST_STEP_REQUIRED
    }

}
