/*
 * Exposes methods that JavaScript in a WebView can call by name. Each method logs its argument and
 * forwards it, tagged with one of the OnJsToJavaMethodEventListener type constants, to the single
 * listener given to the constructor. Every method dereferences the listener, so it must be
 * non-null before page script runs.
 */
package com.veltaren.phone.jsbridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * @desc : 供 js 调用的 Android 接口，通过监听器回调
 */
public class AndroidToJs {

    public OnJsToJavaMethodEventListener listener;

    public AndroidToJs(OnJsToJavaMethodEventListener listener) {
        this.listener = listener;
    }

    /**
     * WebView runs script-called methods on its own bridge thread, not the main thread, so a
     * listener that touches views must switch threads first.
     */
    @JavascriptInterface  // 这个必须要加，不然无法调用该方法。
    public void shareToWechat(String args) {
        Log.e("AndroidToJs", "shareToWechat----" + args);
        // The string goes to the listener unparsed, and the listener decides how to read it.
        listener.onMethodEvent(OnJsToJavaMethodEventListener.SHARE_TO_WECHAT, args);
    }

    @JavascriptInterface
    public void shareToMoment(String args) {
        Log.e("AndroidToJs", "shareToMoment----" + args);
        listener.onMethodEvent(OnJsToJavaMethodEventListener.SHARE_TO_MOMENT, args);
    }

    @JavascriptInterface
    public void shareToQQ(String args) {
        Log.e("AndroidToJs", "shareToQQ----" + args);
        listener.onMethodEvent(OnJsToJavaMethodEventListener.SHARE_TO_QQ, args);
    }

    @JavascriptInterface
    public void toBack() {
        Log.e("AndroidToJs", "toBack----");
        // toBack takes no argument, so an empty string stands in the json slot.
        listener.onMethodEvent(OnJsToJavaMethodEventListener.TO_BACK, "");

    }

    @JavascriptInterface
    public void shareToCopy(String args) {
        Log.e("AndroidToJs", "shareToCopy----" + args);
        listener.onMethodEvent(OnJsToJavaMethodEventListener.COPY_URL, args);

    }

    @JavascriptInterface
    public void getEmail(String args) {
        Log.e("AndroidToJs", "getEmail----" + args);
        listener.onMethodEvent(OnJsToJavaMethodEventListener.SEND_EMAIL, args);

    }


    /**
     * A single callback receives every bridge call, with type telling the calls apart.
     */
    public interface OnJsToJavaMethodEventListener {
        int SHARE_TO_WECHAT = 0;
        int SHARE_TO_MOMENT = 1;
        int SHARE_TO_QQ = 2;
        int TO_BACK = 3;
        int COPY_URL = 4;
        int SEND_EMAIL = 5;
        /**
         * json js返回的 字符串
         * type ：
         * 0 分享微信
         * 1 分享朋友圈
         * 2 分享QQ
         * 3  返回
         * 4 复制链接
         * 5 邮件
         */
        void onMethodEvent(int type, String json);
    }
}
