/*
 * Keeps the application context and an upload flag as package-wide statics. On init it starts the
 * cache-flushing worker thread once, and it starts a new activation thread on every call.
 */
package com.obratix.android.api;

import android.content.Context;

/**
 * CollectApiManager is singleton mode.
 */
public class CollectApiManager {

    private static Thread worker = new Thread(new CollectApiCacheFlusher());
    private static CollectApiManager instance;

    static Context appContext;
    static boolean uploading;

    private CollectApiManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * init with context, make sure call this before use CollectApiManager.
     */
    public static void init(Context context) {
        // The null check keeps the single worker thread from being started twice, which
        // Thread.start would reject with IllegalThreadStateException.
        if (null == instance) {
            instance = new CollectApiManager(context);
            worker.start();
        }
        uploading = false;
        new InitialActivateThread().start();
    }


}
