/*
 * Receives push notifications and hands each one to the application's message popup.
 */
package com.veltaren.phone.alipsuh;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.veltaren.phone.app.AppApplication;

import java.util.Map;

/**
 *    desc   : 推送消息接收：消息的类型、附加字段、标题和内容交给 AppApplication 弹窗显示
 */
public class PushMessageReceiver extends MessageReceiver {
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Copies all the extra fields into a Gson JsonObject, with string values keyed as in the
        // map.
        JsonObject jsonObject = new Gson().toJsonTree(extraMap).getAsJsonObject();
        // The type comes from the same map, so without a "type" key it passes null.
        AppApplication.getInstance().showMessagePopup(extraMap.get("type"), jsonObject, title, summary);
    }
}
