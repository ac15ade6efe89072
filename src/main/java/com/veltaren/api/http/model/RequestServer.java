package com.veltaren.api.http.model;

import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.BodyType;

import okhttp3.OkHttpClient;

/**
 * All requests go to this fixed base host, unless the system property veltaren.api.url names
 * another, and send their bodies as JSON.
 */
public class RequestServer implements IRequestServer {

    @Override
    public String getHost() {
        return System.getProperty("veltaren.api.url", "https://api.service.example/api/");
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return IRequestServer.super.getOkHttpClient();
    }


}
