package com.prilero.androidshared.utils;

import android.util.Log;

/**
 * Thin wrappers around android.util.Log that share one tag constant.
 */
public class MMLogger {
    public static final String LOG_TAG = "AppLogging";

    public static void logInfo(String tag, String msg) {
        // Info messages go out at debug level.
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg, Exception... e) {
        // Only the first exception passed is used.
        Exception exe = (e != null && e.length != 0) ? e[0] : null;
        if (exe == null) {
            Log.e(tag, String.format("%s  Error message = %s  Exception e is null.  ", msg, ""));
        } else {
            // Logs the cause's message when there is a cause, and otherwise the exception's own
            // message.
            Log.e(tag, String.format("%s  Error message = %s", msg, exe.getCause() == null ? exe.getMessage() : exe.getCause().getMessage()));
        }
    }
}
