/*
 * Turns a throwable into one semicolon-separated line and sends it through GameInfocReporter;
 * DnsUtils queues it on its single-thread executor.
 */
package com.obratix.android.utils;

import android.content.Context;

import com.obratix.android.api.GameInfocReporter;

final class ErrorReportTask
implements Runnable {
    final Throwable throwable;
    final Context context;

    ErrorReportTask(Throwable throwable, Context context) {
        this.throwable = throwable;
        this.context = context;
    }

    @Override
    public void run() {
        StackTraceElement[] stackTrace = this.throwable.getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.throwable.toString());
        stringBuilder.append(';');
        if (this.throwable.getCause() != null) {
            stringBuilder.append(this.throwable.getCause().toString());
            stringBuilder.append(';');
        }
        for (StackTraceElement stackTraceElement : stackTrace) {
            String className = stackTraceElement.getClassName();
            // Only frames from classes under com.obratix.android. are kept, with that prefix
            // stripped. For example, com.obratix.android.utils.DnsUtils.initHttpDns becomes
            // utils.DnsUtils.initHttpDns;, so a line reads like
            // Error;Cause;utils.DnsUtils.initHttpDns; with no line numbers.
            if (!className.startsWith("com.obratix.android.")) continue;
            String methodName = stackTraceElement.getMethodName();
            stringBuilder.append(className.replace("com.obratix.android.", ""));
            stringBuilder.append('.');
            stringBuilder.append(methodName);
            stringBuilder.append(';');
        }
        GameInfocReporter gameInfocReporter = new GameInfocReporter(this.context);
        gameInfocReporter.reportError(stringBuilder.toString());
    }
}
