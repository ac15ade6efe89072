/*
 * Writes one info line under the ClickTracker log tag, made of the activity's class name and the
 * clicked view's resource entry name.
 */
package com.veltaren.phone.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import timber.log.Timber;

/**
 * Logs which view was clicked on which screen.
 */
public final class ClickTracker {

    private ClickTracker() {}

    public static void trackClick(Activity activity, View view) {
        String viewName;
        try {
            // An id defined in a layout resolves to its bare entry name, e.g. btn_execute.
            viewName = activity.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            // A view without an id, or with a generated one, is named by its class.
            viewName = view.getClass().getSimpleName();
        }
        Timber.tag("ClickTracker").i("%s: %s", activity.getClass().getSimpleName(), viewName);
    }
}
