/*
 * Singleton that routes a Runnable to a thread. execute and runInBackground both hand it to
 * ExecutorManager's pool, and runOnMainThread posts it to the main looper. post runs it on a given
 * handler's thread, or inline when there is no handler.
 */
package com.android.data.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.android.data.sdk.net.ExecutorManager;

public class ThreadDispatcher {
    private static volatile ThreadDispatcher instance;
    /**
     * Bound to the main looper at construction, so getInstance may be called from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ThreadDispatcher getInstance() {
        if (instance == null) {
            synchronized (ThreadDispatcher.class) {
                if (instance == null) {
                    instance = new ThreadDispatcher();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        ExecutorManager.getInstance().execute(runnable);
    }

    public void runInBackground(Runnable runnable) {
        ExecutorManager.getInstance().execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 在 handler 所在线程执行；没有 handler 时就地执行
     */
    public void post(Handler handler, Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            // Runs synchronously on the caller's thread, so any exception reaches the caller.
            runnable.run();
        }
    }

    /**
     * 当前线程有 Looper 时返回其 Handler，否则返回 null
     */
    public Handler getCurrentThreadHandler() {
        Looper looper = Looper.myLooper();
        // Creates a new Handler on each call; on a worker thread without a Looper it returns null,
        // which post then treats as run-inline.
        return looper != null ? new Handler(looper) : null;
    }
}
