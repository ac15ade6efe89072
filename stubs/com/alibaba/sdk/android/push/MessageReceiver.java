// Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push): the receiver an app declares in its
// manifest for the action "com.alibaba.sdk.android.push.RECEIVE". The push service delivers a
// notification to it as that broadcast (the extras "title", "summary" and the map "extraMap"), and
// onReceive hands it to onNotification.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        Object extraMap = intent.getSerializableExtra("extraMap");
        onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                extraMap instanceof Map ? (Map<String, String>) extraMap : new HashMap<>());
    }

    /**
     * A notification arrived: its title, its text and the extra key-value pairs it carries.
     */
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }
}
