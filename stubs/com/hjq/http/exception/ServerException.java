// Stand-in for EasyHttp (com.hjq.http): failure when the server could not be reached.
package com.hjq.http.exception;

public class ServerException extends HttpException {

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
