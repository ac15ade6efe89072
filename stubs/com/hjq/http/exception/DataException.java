// Stand-in for EasyHttp (com.hjq.http): failure when the response could not be read or parsed.
package com.hjq.http.exception;

public class DataException extends HttpException {

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
