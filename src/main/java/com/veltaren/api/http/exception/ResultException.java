/*
 * Carries the failed reply envelope along with the message, so handlers can read its code and
 * payload.
 */
package com.veltaren.api.http.exception;

import com.hjq.http.exception.HttpException;
import com.veltaren.api.http.model.HttpData;

/**
 * A reply the server answered with a failure code; the envelope is kept for the code and message.
 */
public final class ResultException extends HttpException {
    private final HttpData<?> mData;

    public ResultException(String message, HttpData<?> data) {
        super(message);
        mData = data;
    }

    /**
     * Returns whatever the constructor was given, including null.
     */
    public HttpData<?> getHttpData() {
        return mData;
    }
}
