// Stand-in for EasyHttp (com.hjq.http): the common request builder. It builds the OkHttp request from the
// IRequestApi object and EasyConfig, sends it, and hands the result to the listener on the main thread.
package com.hjq.http.request;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyLog;
import com.hjq.http.EasyUtils;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.annotation.HttpIgnore;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestClient;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.BodyType;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class HttpRequest<T extends HttpRequest<?>> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private final LifecycleOwner mLifecycleOwner;
    private IRequestApi mRequestApi;
    private final IRequestServer mRequestServer;
    private IRequestInterceptor mRequestInterceptor;
    private final IRequestHandler mRequestHandler;

    private OnHttpListener mListener;
    private Type mType;
    private volatile Call mCall;
    private volatile boolean mCanceled;
    private int mRetryCount;

    /** Cancels the request when its LifecycleOwner is destroyed. */
    private final LifecycleEventObserver mLifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event != Lifecycle.Event.ON_DESTROY) {
                return;
            }
            source.getLifecycle().removeObserver(this);
            mCanceled = true;
            Call call = mCall;
            if (call != null) {
                call.cancel();
            }
        }
    };

    public HttpRequest(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
        EasyConfig config = EasyConfig.getInstance();
        mRequestServer = config.getServer();
        mRequestInterceptor = config.getInterceptor();
        mRequestHandler = config.getHandler();
    }

    // Only the api and the interceptor can be set per request in this stub, unlike EasyHttp's
    // HttpRequest, which also takes a server, a tag and a delay.
    public T api(IRequestApi api) {
        mRequestApi = api;
        return (T) this;
    }

    /** Replaces EasyConfig's interceptor for this request. */
    public T interceptor(IRequestInterceptor interceptor) {
        mRequestInterceptor = interceptor;
        return (T) this;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    public IRequestApi getRequestApi() {
        return mRequestApi;
    }

    /** The HTTP method, e.g. "POST". */
    protected abstract String getRequestMethod();

    /**
     * Sends the request in the background. The listener (may be null) gets onStart, then onSucceed or
     * onFail, then onEnd, all on the main thread, and nothing once the LifecycleOwner is destroyed.
     */
    public void request(OnHttpListener<?> listener) {
        if (!isLifecycleActive()) {
            return;
        }
        mListener = listener;
        mType = EasyUtils.getGenericType(listener);
        if (mLifecycleOwner != null) {
            EasyUtils.post(() -> mLifecycleOwner.getLifecycle().addObserver(mLifecycleObserver));
        }

        Call call;
        try {
            call = newCall();
        } catch (Exception e) {
            dispatchFail(null, e);
            return;
        }
        mCall = call;
        EasyUtils.post(() -> {
            if (mListener != null && isLifecycleActive()) {
                mListener.onStart(call);
            }
        });
        call.enqueue(mCallback);
    }

    private Call newCall() throws Exception {
        if (mRequestApi == null) {
            throw new IllegalArgumentException("The request api must not be null");
        }
        EasyConfig config = EasyConfig.getInstance();
        HttpParams params = new HttpParams();
        HttpHeaders headers = new HttpHeaders();
        for (Map.Entry<String, String> entry : config.getHeaders().entrySet()) {
            headers.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Object> entry : config.getParams().entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        for (Field field : EasyUtils.getFields(mRequestApi.getClass())) {
            if (field.isAnnotationPresent(HttpIgnore.class)) {
                continue;
            }
            Object value = EasyUtils.getFieldValue(field, mRequestApi);
            if (value == null) {
                continue;
            }
            if (field.isAnnotationPresent(HttpHeader.class)) {
                headers.put(EasyUtils.getFieldName(field), String.valueOf(value));
            } else {
                params.put(EasyUtils.getFieldName(field), value);
            }
        }
        if (mRequestInterceptor != null) {
            mRequestInterceptor.interceptArguments(this, params, headers);
        }

        String url = mRequestServer.getHost() + mRequestApi.getApi();
        EasyLog.print(this, "RequestUrl: " + url + " (" + getRequestMethod() + ")");
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> entry : headers.getHeaders().entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        builder.method(getRequestMethod(), createBody(params));
        Request request = builder.build();
        if (mRequestInterceptor != null) {
            request = mRequestInterceptor.interceptRequest(this, request);
        }

        OkHttpClient client = mRequestApi instanceof IRequestClient
                ? ((IRequestClient) mRequestApi).getOkHttpClient() : mRequestServer.getOkHttpClient();
        return client.newCall(request);
    }

    /** The parameters as one JSON object or as form fields, as the server's body type says. */
    private RequestBody createBody(HttpParams params) {
        if (mRequestServer.getBodyType() == BodyType.JSON) {
            String json = EasyUtils.convertObject(params.getParams()).toString();
            EasyLog.printJson(this, json);
            return RequestBody.create(MEDIA_TYPE_JSON, json);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
            form.add(entry.getKey(), String.valueOf(EasyUtils.convertObject(entry.getValue())));
            EasyLog.print(this, entry.getKey() + " = " + entry.getValue());
        }
        return form.build();
    }

    private final Callback mCallback = new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            // A request that could not reach the server or timed out is sent again, up to
            // EasyConfig's retry count, after EasyConfig's retry time.
            if (!call.isCanceled() && !mCanceled && mRetryCount < EasyConfig.getInstance().getRetryCount()
                    && (e instanceof SocketTimeoutException || e instanceof ConnectException
                    || e instanceof UnknownHostException)) {
                mRetryCount++;
                EasyLog.print(HttpRequest.this, "Retry " + mRetryCount + " after: " + e);
                try {
                    Thread.sleep(EasyConfig.getInstance().getRetryTime());
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                if (!mCanceled) {
                    Call retry = call.clone();
                    mCall = retry;
                    retry.enqueue(this);
                    return;
                }
            }
            dispatchFail(call, e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            Response finalResponse = response;
            Object result;
            try {
                if (mRequestInterceptor != null) {
                    finalResponse = mRequestInterceptor.interceptResponse(HttpRequest.this, response);
                }
                result = mRequestHandler.requestSucceed(HttpRequest.this, finalResponse, mType);
            } catch (Exception e) {
                finalResponse.close();
                dispatchFail(call, e);
                return;
            }
            // Results that still read from the connection keep it open.
            if (!(result instanceof Response || result instanceof ResponseBody || result instanceof InputStream)) {
                finalResponse.close();
            }
            Object succeed = result;
            EasyUtils.post(() -> {
                if (!isLifecycleActive()) {
                    return;
                }
                removeLifecycleObserver();
                if (mListener != null) {
                    mListener.onSucceed(succeed);
                    mListener.onEnd(call);
                }
            });
        }
    };

    private void dispatchFail(Call call, Exception e) {
        Exception exception = mRequestHandler.requestFail(this, e);
        EasyLog.print(this, "RequestFail: " + exception);
        EasyUtils.post(() -> {
            if (!isLifecycleActive()) {
                return;
            }
            removeLifecycleObserver();
            if (mListener != null) {
                mListener.onFail(exception);
                mListener.onEnd(call);
            }
        });
    }

    private void removeLifecycleObserver() {
        if (mLifecycleOwner != null) {
            mLifecycleOwner.getLifecycle().removeObserver(mLifecycleObserver);
        }
    }

    private boolean isLifecycleActive() {
        return mLifecycleOwner == null
                || mLifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }
}
