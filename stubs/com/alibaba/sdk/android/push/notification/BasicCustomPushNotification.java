// Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push.notification): how a push
// notification is shown (reminder type, status bar icon, shown while the app is in front or not).
package com.alibaba.sdk.android.push.notification;

public class BasicCustomPushNotification {

    private int remindType;
    private int statusBarDrawable;
    private boolean buildWhenAppInForeground = true;

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setStatusBarDrawable(int statusBarDrawable) {
        this.statusBarDrawable = statusBarDrawable;
    }

    public void setBuildWhenAppInForeground(boolean buildWhenAppInForeground) {
        this.buildWhenAppInForeground = buildWhenAppInForeground;
    }
}
