package com.veltaren.api.http.model;

import e.n.d.n.e_2;
import e.n.d.n.l_2;
import e.n.d.r.a;

import okhttp3.OkHttpClient;

/**
 * All requests go to this fixed base host and send their bodies as JSON.
 */
public class RequestServer implements l_2 {

    @Override
    public String getHost() {
        return "https://api.service.example/api/";
    }

    @Override
    public a getBodyType() {
        return a.JSON;
    }

    @Override
    public OkHttpClient a() {
        return e_2.a(this);
    }


}
