/*
 * Runnable that sends one error log through ErrorLogRequest to the configured hosts. On any
 * request, HTTP or I/O failure it caches the reporter's parameter map without logging the
 * exception.
 */
package com.obratix.android.api;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 错误上报
 */
class ErrorLogTask implements Runnable {

    final GameInfocReporter manager;
    final String log;

    ErrorLogTask(GameInfocReporter manager, String log) {
        this.manager = manager;
        this.log = log;
    }

    @Override
    public void run() {
        ErrorLogRequest request = new ErrorLogRequest(this);
        try {
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(),
                    "gameInfoc_errorLog", 0);
        } catch (ObraTixExceptionCode | HttpException | IOException e) {
            manager.cacheParams(manager.context, manager.params);
        }
    }
}
