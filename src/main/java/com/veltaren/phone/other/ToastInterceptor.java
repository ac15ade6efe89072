/*
 * Logs each toast's text through Timber under a fixed tag and lets every toast through.
 */
package com.veltaren.phone.other;

import com.hjq.toast.config.IToastInterceptor;

import timber.log.Timber;

/**
 * Logs every toast before it shows; none is dropped.
 */
public final class ToastInterceptor implements IToastInterceptor {

    @Override
    public boolean intercept(CharSequence text) {
        Timber.tag("ToastUtils").i("%s", text);
        // Returning false means the toast is not intercepted, so it still shows.
        return false;
    }
}
