// Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push.notification): keeps the notification
// styles by id.
package com.alibaba.sdk.android.push.notification;

import android.util.SparseArray;

/**
 * Keeps each style in a process-wide map keyed by id; setCustomNotification returns true.
 */
public class CustomNotificationBuilder {

    private static final CustomNotificationBuilder INSTANCE = new CustomNotificationBuilder();

    private final SparseArray<BasicCustomPushNotification> notifications = new SparseArray<>();

    private CustomNotificationBuilder() {
    }

    public static CustomNotificationBuilder getInstance() {
        return INSTANCE;
    }

    public boolean setCustomNotification(int id, BasicCustomPushNotification notification) {
        notifications.put(id, notification);
        return true;
    }
}
