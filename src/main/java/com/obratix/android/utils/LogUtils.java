/*
 * Writes errors to logcat under one fixed tag. When an app Context and an available network exist,
 * it also queues an ExceptionReporter or ThrowableReporter on a single background thread. Logging
 * happens first on the caller's thread, and reports then run one at a time in the order they were
 * queued.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志输出，并把捕获的异常上报（ExceptionReporter / ThrowableReporter）
 */
public class LogUtils {

    private static final String TAG = "ObraTix";

    /**
     * A single thread means no two reports ever run at the same time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void printExceptionStackTrace(Exception e) {
        if (e == null) {
            return;
        }
        Log.e(TAG, e.toString(), e);
        Context context = getReportContext();
        if (context != null) {
            // Context and network are checked when the error is logged, not later when the queued
            // report runs.
            executor.execute(new ExceptionReporter(e, context));
        }
    }

    public static void printThrowableStackTrace(Throwable t) {
        // The one-argument form always reports with fatal set to false.
        printThrowableStackTrace(t, false);
    }

    public static void printThrowableStackTrace(Throwable t, boolean fatal) {
        if (t == null) {
            return;
        }
        Log.e(TAG, t.toString(), t);
        Context context = getReportContext();
        if (context != null) {
            executor.execute(new ThrowableReporter(t, fatal, context));
        }
    }

    /**
     * e and v only write to logcat and never queue a report.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    // 同 DnsUtils.reportThrowable：没有 Context 或网络不可用时不上报
    private static Context getReportContext() {
        try {
            Context context = SdkUtils.getAppContext();
            if (context == null) {
                return null;
            }
            // Any exception in this lookup is caught below and gives null, so a failed check skips
            // the report rather than throwing out of the logging call.
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {
                return null;
            }
            return context;
        } catch (Exception exception) {
            return null;
        }
    }
}
