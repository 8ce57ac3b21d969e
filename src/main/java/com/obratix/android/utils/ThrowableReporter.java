/*
 * Runnable that formats a Throwable as ExceptionReporter does: its text, its cause and the frames
 * from its own package, separated by ';'. It hands the line to GameInfocReporter, using
 * reportErrorLog when fatal is true and reportError otherwise.
 */
package com.obratix.android.utils;

import android.content.Context;

import com.obratix.android.api.GameInfocReporter;

final class ThrowableReporter implements Runnable {
    final Throwable throwable;
    final Context context;
    final boolean fatal;

    ThrowableReporter(Throwable throwable,boolean fatal, Context context){
        this.throwable = throwable;
        this.fatal = fatal;
        this.context = context;

    }

    @Override
    public void run(){
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        StringBuilder stackBuilder = new StringBuilder();
        stackBuilder.append(throwable.toString());
        stackBuilder.append(';');
        if (throwable.getCause() != null) {
            stackBuilder.append(throwable.getCause().toString())
                    .append(';');
        }
        StackTraceElement stackTraceElement = null;
        String className;
        String method;
        for (int i = 0; i < stackTrace.length; i++) {
            stackTraceElement = stackTrace[i];
            className = stackTraceElement.getClassName();
            if (className.startsWith("com.obratix.android.")) {
                method = stackTraceElement.getMethodName();
                // String.replace removes every occurrence of the prefix, not only the leading one.
                // Method show of com.obratix.android.ui.Dialog adds "ui.Dialog.show;".
                stackBuilder.append(className.replace("com.obratix.android.", "")).append('.')
                        .append(method).append(';');
            }
        }
        if (fatal) {
            new GameInfocReporter(context).reportErrorLog(stackBuilder.toString());
        } else {
            new GameInfocReporter(context).reportError(stackBuilder.toString());
        }
    }
}
