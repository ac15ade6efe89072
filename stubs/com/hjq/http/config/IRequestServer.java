// Stand-in for EasyHttp (com.hjq.http): the server (host and body type) requests go to.
package com.hjq.http.config;

import com.hjq.http.model.BodyType;

public interface IRequestServer extends IRequestClient {

    String getHost();

    default BodyType getBodyType() {
        return BodyType.FORM;
    }
}
