/*
 * Thin wrappers that send a tagged message, optionally with a throwable, to Android's error log.
 */
package com.dalnetro.app.login;

import android.util.Log;

public class LogUtils {

    public static void logError(String prefix, String value) {
        Log.e(prefix, value);
    }

    public static void logError(String prefix, String value, Throwable tr) {
        Log.e(prefix, value,tr);
    }
}
