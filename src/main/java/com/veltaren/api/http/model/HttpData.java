/*
 * Wraps any reply payload with its result code and message; no setters are declared, so the fields
 * are read only through the getters.
 */
package com.veltaren.api.http.model;

/**
 * The envelope of every API reply: a result code, the server's message and the payload. Code 200 is
 * success; 401 means the login is no longer valid.
 */
public class HttpData<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * Only exactly 200 counts as success, so any other code, such as 201, is a failure.
     */
    public boolean isRequestSucceed() {
        return code == 200;
    }

    public boolean isTokenFailure() {
        return code == 401;
    }
}
