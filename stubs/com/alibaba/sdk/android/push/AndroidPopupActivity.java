// Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push): the activity a push notification
// opens. It hands the notice in its intent (the extras "title" and "summary", the other string
// extras as the ext map) to onSysNoticeOpened. The stand-in service shows no notifications, so
// only an intent started by hand reaches it.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> extMap = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    extMap.put(key, (String) value);
                }
            }
        }
        String title = extMap.remove("title");
        String summary = extMap.remove("summary");
        onSysNoticeOpened(title, summary, extMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
