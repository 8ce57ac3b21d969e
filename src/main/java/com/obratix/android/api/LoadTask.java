/*
 * Runnable that sends a given parameter map through LoadRequest using its own context. On failure
 * it caches that same map and context rather than the reporter's shared map, and it does not log
 * the exception.
 */
package com.obratix.android.api;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;

class LoadTask implements Runnable {

    final GameInfocReporter manager;
    final Map params;
    final Context context;

    LoadTask(GameInfocReporter manager, Map params, Context context) {
        this.manager = manager;
        this.params = params;
        this.context = context;
    }

    @Override
    public void run() {
        LoadRequest request = new LoadRequest(this);
        try {
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(),
                    "gameInfoc_load", 0);
        } catch (ObraTixExceptionCode | HttpException | IOException e) {
            manager.cacheParams(context, params);
        }
    }
}
