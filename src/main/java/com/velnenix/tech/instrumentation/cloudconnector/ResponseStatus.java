/*
 * Names the failure kinds a server call can report.
 */
package com.velnenix.tech.instrumentation.cloudconnector;

public enum ResponseStatus {
    NO_CONNECTION,
    UNKNOWN_ERROR,
    NOT_FOUND,
    INVALID_CREDENTIALS,
    UNAUTHORIZED,
    LOCKED,
    NOT_APPROVED,
    INTERNAL_ERROR
}
