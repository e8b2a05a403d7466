/*
 * Thin wrappers over android.util.Log that write each message at debug, info, warning or error
 * level, always under the one tag "Recovery".
 */
package com.milelix.recovery.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Recovery";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
