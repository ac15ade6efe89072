/*
 * Sends every message to logcat first, then copies WARN to Bugly's warning log and ERROR and above
 * to its error log.
 */
package com.veltaren.phone.other;

import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;

import timber.log.Timber;

/**
 * Timber tree that logs to logcat and also puts warnings and errors into Bugly's log, which is
 * sent along with a crash report. Timber has already added a throwable's stack trace to the
 * message.
 */
public final class CrashLogTree extends Timber.DebugTree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        super.log(priority, tag, message, t);
        // VERBOSE, DEBUG and INFO stop at logcat; ASSERT counts as an error, since it is above
        // ERROR.
        if (priority == Log.WARN) {
            BuglyLog.w(tag, message);
        } else if (priority >= Log.ERROR) {
            BuglyLog.e(tag, message);
        }
    }
}
