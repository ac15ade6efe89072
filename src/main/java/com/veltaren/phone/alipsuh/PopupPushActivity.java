/*
 * Activity opened when a push notification is tapped. It logs the notification's title, summary
 * and extra map, then opens SplashActivity and closes itself.
 */
package com.veltaren.phone.alipsuh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.veltaren.phone.ui.activity.SplashActivity;

import java.util.Map;

/**
 *    desc   : 推送信息点击事件
 */
public class PopupPushActivity extends AndroidPopupActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        Log.d("PopupPushActivity:", "OnMiPushSysNoticeOpened, title: " + title + ", content: "
                + summary + ", extMap: " + extMap);
        // The launch goes through the UI thread because it starts an activity and finishes this
        // one.
        runOnUiThread(openSplashTask);
    }
    private Runnable openSplashTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(PopupPushActivity.this, SplashActivity.class);
            // CLEAR_TOP removes activities above an existing SplashActivity in the task instead of
            // stacking a new copy on them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing keeps this pass-through screen off the back stack.
            finish();
        }
    };
}
