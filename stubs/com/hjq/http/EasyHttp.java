// Stand-in for EasyHttp (com.hjq.http): entry point that starts a request tied to a LifecycleOwner.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.PostRequest;

public final class EasyHttp {

    private EasyHttp() {
    }

    /**
     * Only post is offered in this stub, unlike EasyHttp, which also starts get, put, delete and
     * download requests.
     */
    public static PostRequest post(LifecycleOwner lifecycleOwner) {
        return new PostRequest(lifecycleOwner);
    }
}
