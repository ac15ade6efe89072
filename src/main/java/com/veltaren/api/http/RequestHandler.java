/*
 * Turns an OkHttp response into the type the caller asked for, and maps failures onto the HTTP
 * library's exception types. A successful response is tested in a fixed order: raw Response,
 * Headers, raw body forms, the text string, org.json types, then Gson parsing. A parsed HttpData
 * is also checked for a business-level result. A non-2xx response is read as HttpData to build the
 * error message. requestFail maps low-level exceptions into timeout, server, network, cancel or
 * generic errors. One Gson instance, kept in mGson, is created lazily and reused across requests.
 */
package com.veltaren.api.http;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltaren.api.R;
import com.veltaren.api.http.exception.ResultException;
import com.veltaren.api.http.exception.TokenException;
import com.veltaren.api.http.model.HttpData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.hjq.gson.factory.GsonFactory;
import com.hjq.http.EasyLog;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.exception.CancelException;
import com.hjq.http.exception.DataException;
import com.hjq.http.exception.HttpException;
import com.hjq.http.exception.NetworkException;
import com.hjq.http.exception.ResponseException;
import com.hjq.http.exception.ServerException;
import com.hjq.http.exception.TimeoutException;
import com.hjq.http.request.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    desc   : 请求处理方
 */
public final class RequestHandler implements IRequestHandler {

    private final Application mApplication;

    public RequestHandler(Application application) {
        mApplication = application;
    }

    @Override
    public Object requestSucceed(HttpRequest<?> httpRequest, Response response, Type type) throws Exception {
        // This runs before the success check, so a caller asking for Response gets it even for an
        // error status.
        if (Response.class.equals(type)) {
            // 返回 Response 本身
            return response;
        }

        if (response.isSuccessful()) {

            /*====================
             *   请求成功，判断状态码
             *====================*/

            if (Headers.class.equals(type)) {
                // 返回 Headers 本身
                return response.headers();
            }

             /*====================
             *   Body 部分操作
             *====================*/

            // 根据请求结果的类型提取结果对象
            ResponseBody body = response.body();

            if (body == null) {
                // A missing body gives null whatever type was asked for, including String.
                return null;
            }

            // The raw forms are returned before body.string() is called, because the body can be
            // read only once.
            if (ResponseBody.class.equals(type)) {
                // 返回 ResponseBody 本身
                return body;

            } else if (type instanceof GenericArrayType
                    && byte.class.equals(((GenericArrayType) type).getGenericComponentType())) {
                // 返回 byte[]
                return body.bytes();

            } else if (InputStream.class.equals(type)) {
                // 返回 InputStream
                return body.byteStream();

            } else if (Bitmap.class.equals(type)) {

                // 返回 Bitmap
                return BitmapFactory.decodeStream(body.byteStream());
            }

        /*====================
         *   字符串处理部分
         *====================*/

            String text;
            // The whole body is read as text; an I/O failure here becomes a DataException.
            try {
                // 读取服务器返回的结果
                text = body.string();
            } catch (IOException e) {
                throw new DataException(mApplication.getString(R.string.http_data_explain_error), e);
            }

            // Logging comes before the type checks, so String callers are logged too.
            EasyLog.printJson(httpRequest, text);
            if (String.class.equals(type)) {
                // 如果原始字符串的返回
                return text;
            }

        /*===============================
         *   JSON 数据转换处理部分
         *===============================*/

            if (JSONObject.class.equals(type)) {
                // 如果是 JSONObject 类型
                try {
                    return new JSONObject(text);
                } catch (JSONException e) {
                    throw new DataException(mApplication.getString(R.string.http_data_explain_error), e);
                }

            } else if (JSONArray.class.equals(type)) {
                // 如果是 JSONArray 类型
                try {
                    return new JSONArray(text);
                } catch (JSONException e) {
                    throw new DataException(mApplication.getString(R.string.http_data_explain_error), e);
                }
            }


            Object result;
            try {
                // 解析 JSON 返回
                GsonBuilder builder = GsonFactory.newGsonBuilder();
                // A builder is made on every call, but only the first one is used to create mGson.
                if (mGson == null) {
                    // 只创建一次，保证对象单例
                    mGson = builder.create();
                }
                // The requested type is used directly, so generic types such as HttpData of some
                // model are parsed in full.
                result = mGson.fromJson(text, type);

            } catch (JsonSyntaxException e) {
                // 服务端返回不是正确的 JSON 格式
                throw new DataException(mApplication.getString(R.string.http_data_explain_error), e);
            }


            // For HttpData, a success flag returns the result; otherwise a token failure is
            // checked first, and any other failure becomes a ResultException that carries the
            // model so callers can read its fields.
            if (result instanceof HttpData) {
                @SuppressWarnings("unchecked")
                HttpData<Object> model = (HttpData<Object>) result;

                if (model.isRequestSucceed()) {
                    // 如果是服务器请求成功
                    return result;
                }

                if (model.isTokenFailure()) {
                    // 登录信息失效，需要重新登录
                    throw new TokenException(mApplication.getString(R.string.http_token_error));
                }
                throw new ResultException(model.getMessage(), model);
            }
            // Types other than HttpData are returned with no business check.
            return result;
        }

        // Error path: the body is parsed as HttpData so that the message reads as message plus
        // code, for example "denied:403".
        String text = response.body().string();

        Gson gson = new Gson();
        try {
            // 解析 JSON 返回
            HttpData data=gson.fromJson(text,HttpData.class);
            // This exception is not a JsonSyntaxException, so it passes out of the try; only a
            // body that is not valid JSON reaches the fallback message built from the HTTP code
            // and reason.
            throw new ResponseException(data.getMessage()+":"+data.getCode(), response);
        } catch (JsonSyntaxException exception) {
            throw new ResponseException(mApplication.getString(R.string.http_response_error)+",responseCode:"+response.code()+",message:"+response.message(), response);
        }
    }

    @Override
    public Exception requestFail(HttpRequest<?> httpRequest, Exception exception) {

        // Exceptions that are already HttpException are returned unchanged.
        if (exception instanceof HttpException) {

             if (exception instanceof TokenException) {
                // Token 失效，这里不做额外处理
            }
            return exception;
        }

        // Both this and UnknownHostException are IOException subclasses, so they must be checked
        // before the IOException branch or they would be reported as cancellations.
        if (exception instanceof SocketTimeoutException) {
            // 请求服务器超时
            return new TimeoutException(mApplication.getString(R.string.http_server_out_time), exception);
        }

        if (exception instanceof UnknownHostException) {

            // The active network state decides the blame: connected means the host could not be
            // reached, and no connection means the device is offline.
            NetworkInfo info = ((ConnectivityManager) mApplication
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();

            if (info != null && info.isConnected()) {
                // 有网络的情况下请求失败，则是服务器的问题
                return new ServerException(mApplication.getString(R.string.http_server_error), exception);
            }

            // 无网络的情况下请求失败，则是网络异常，可能手机关闭了网络连接
            return new NetworkException(mApplication.getString(R.string.http_network_error), exception);
        }

        // Any other IOException is reported as a cancelled request.
        if (exception instanceof IOException) {
            // 请求被关闭，通常是人为的取消一个请求队列
            return new CancelException(mApplication.getString(R.string.http_request_cancel), exception);
        }

        // 未知错误
        return new HttpException(exception.getMessage(), exception);
    }

    private DateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Shared by all requests handled by this instance; it is set on the first Gson parse.
     */
    private Gson mGson;
}
