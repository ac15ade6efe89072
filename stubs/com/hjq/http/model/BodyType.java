// Stand-in for EasyHttp (com.hjq.http): how a request's parameters are sent.
package com.hjq.http.model;

public enum BodyType {

    /** Form fields. */
    FORM,

    /** One JSON object. */
    JSON
}
