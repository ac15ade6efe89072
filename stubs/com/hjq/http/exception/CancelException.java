// Stand-in for EasyHttp (com.hjq.http): failure when the request was cancelled.
package com.hjq.http.exception;

public class CancelException extends HttpException {

    public CancelException(String message, Throwable cause) {
        super(message, cause);
    }
}
