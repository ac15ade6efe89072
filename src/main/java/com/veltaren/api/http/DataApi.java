/*
 * Request object whose own fields (sign, id, v, timestamp, data) form the request body, while api
 * is kept out of the body by @HttpIgnore and only names the endpoint. Both constructors compute
 * the signature at once, so the data must be passed in before signing.
 */
package com.veltaren.api.http;

import device.storage.CipherUtils;
import com.hjq.http.EasyUtils;
import com.hjq.http.annotation.HttpIgnore;
import com.hjq.http.config.IRequestApi;

public class DataApi implements IRequestApi {
    @HttpIgnore
    private String api;
    private String sign;//签名
    private final String id="666";//平台编号
    private final String v="1.0";//接口版本
    private long timestamp;
    private Object data;

    public DataApi(String api) {
        this.api = api;
        // Signing happens here, so the timestamp and sign are fixed when the object is built, not
        // when it is sent.
        createSign();
    }

    public DataApi(String api,Object data) {
        this.api = api;
        this.data = data;
        createSign();
    }

    @Override
    public String getApi() {
       return api;
    }

    private void createSign(){
        String pwd = "YOUR_SIGN_SECRET";
        StringBuilder signTemp = new StringBuilder();
        String data="";
        if (this.data!=null){
             data = EasyUtils.convertObject(this.data).toString();
             // Escaped "\/" in the converted text is turned back into "/", and the part is
             // prefixed with "data", so an object yields "data{...}" in the signed string.
             data=("data"+data).replaceAll("\\\\/","/");
        }
        // The same timestamp is both signed and sent, so it must be set before it is appended.
        timestamp = System.currentTimeMillis();
        signTemp.append(pwd);
        signTemp.append(data);
        signTemp.append("id"+id);
        signTemp.append("timestamp"+timestamp);
        signTemp.append("v"+v);
        signTemp.append(pwd);
        // The signed string is pwd, then the data part (empty when data is null), then "id666",
        // "timestamp" plus the milliseconds, "v1.0", then pwd again; CipherUtils.encode turns it
        // into the sign value.
        sign =CipherUtils.encode(signTemp.toString());
    }
}
