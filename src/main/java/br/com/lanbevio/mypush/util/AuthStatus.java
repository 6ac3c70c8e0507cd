/*
 * Outcomes of authentication and registration checks: success, per-field validation failures,
 * account and confirmation states, token expiry, duplicate accounts and a generic error.
 */
package br.com.lanbevio.mypush.util;

public enum AuthStatus {
    OK,
    INVALID_CREDENTIALS,
    PASSWORD_DOES_NOT_MATCH,
    INIVALID_USERNAME,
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
    USER_ALREADY_EXISTS_PHONE

}
