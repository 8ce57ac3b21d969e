/*
 * Thin wrappers around android.util.Log under a single tag; printThrowable logs at warning level,
 * printExceptionStackTrace at error level with an empty message.
 */
package com.android.data.sdk.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "DataSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void printThrowable(Throwable t) {
        Log.w(TAG, t);
    }

    public static void printExceptionStackTrace(Throwable t) {
        Log.e(TAG, "", t);
    }
}
