package backend;

import java.util.Collections;
import java.util.Map;

/** Backend replacement: an error answer: the app reads only the body's auth_status, never the HTTP status. */
public final class Failure extends RuntimeException {
    public final int status;
    public final String authStatus;

    public Failure(int status, String authStatus) {
        super(authStatus);
        this.status = status;
        this.authStatus = authStatus;
    }

    /** A 400 with the given status, e.g. new Failure("USER_ALREADY_EXISTS_EMAIL"). */
    public Failure(String authStatus) {
        this(400, authStatus);
    }

    static Map<String, String> body(String authStatus) {
        return Collections.singletonMap("auth_status", authStatus);
    }
}
