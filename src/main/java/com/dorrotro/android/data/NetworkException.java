/*
 * Exception that keeps a string resource id and turns it into text only when the message is read.
 */
package com.dorrotro.android.data;

/**
 * A network operation failed; carries the string resource describing why.
 */
public class NetworkException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int resourceId;

    public NetworkException(int resourceId) {
        this(resourceId, null);
    }

    public NetworkException(int resourceId, Throwable cause) {
        super(cause);
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public String getMessage() {
        // Throws IllegalStateException if no Application has been created yet, because the text is
        // looked up through it.
        return Application.getInstance().getString(resourceId);
    }
}
