/*
 * Runnable that turns an Exception into one line separated by ';' and sends it through
 * GameInfocReporter.reportErrorLog. The line holds the exception text, its cause if there is one,
 * and each stack frame whose class lies under com.obratix.android. with that prefix removed.
 */
package com.obratix.android.utils;

import android.content.Context;

import com.obratix.android.api.GameInfocReporter;

final class ExceptionReporter implements Runnable {
    final Exception exception;
    final Context context;

    ExceptionReporter(Exception exception, Context context){
        this.exception = exception;
        this.context = context;
    }

    @Override
    public void run(){
        StackTraceElement[] stackTrace = exception.getStackTrace();
        StringBuilder stackBuilder = new StringBuilder();
        stackBuilder.append(exception.toString());
        stackBuilder.append(';');
        if (exception.getCause() != null) {
            stackBuilder.append(exception.getCause().toString())
                    .append(';');
        }
        StackTraceElement stackTraceElement = null;
        String className;
        String method;
        for (int i = 0; i < stackTrace.length; i++) {
            stackTraceElement = stackTrace[i];
            className = stackTraceElement.getClassName();
            // Frames from other packages are dropped, so method bar of com.obratix.android.api.Foo
            // adds "api.Foo.bar;".
            if (className.startsWith("com.obratix.android.")) {
                method = stackTraceElement.getMethodName();
                stackBuilder.append(className.replace("com.obratix.android.", "")).append('.')
                        .append(method).append(';');
            }
        }
        new GameInfocReporter(context).reportErrorLog(stackBuilder.toString());
    }
}
