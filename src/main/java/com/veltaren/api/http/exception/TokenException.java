/*
 * Gives an expired login its own HttpException type, so handlers can tell it apart by type.
 */
package com.veltaren.api.http.exception;

import com.hjq.http.exception.HttpException;

/**
 * The login is no longer valid: the user has to sign in again.
 */
public final class TokenException extends HttpException {

    public TokenException(String message) {
        super(message);
    }
}
