// Stand-in for EasyHttp (com.hjq.http): base of the request failures handed to OnHttpListener.onFail.
package com.hjq.http.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
