package com.dordetro.network;

/**
 * A failed request: the HTTP status (0 when no answer came) and the answer's body, if any.
 */
public class RequestError extends Exception {
    public final int status;
    public final String body;

    public RequestError(int status, String body, Throwable cause) {
        super("Request failed with status " + status, cause);
        this.status = status;
        this.body = body;
    }
}
