/*
 * Runnable that sends one activation report through ActivateRequest to the configured report
 * hosts. On any request, HTTP or I/O failure it logs the error and passes the reporter's parameter
 * map to cacheParams.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 激活上报
 */
class ActivateTask implements Runnable {

    final GameInfocReporter manager;
    final String code;

    ActivateTask(GameInfocReporter manager, String code) {
        this.manager = manager;
        this.code = code;
    }

    @Override
    public void run() {
        ActivateRequest request = new ActivateRequest(this);
        try {
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(),
                    "gameInfoc_activate", 0);
        } catch (ObraTixExceptionCode | HttpException | IOException e) {
            LogUtils.printExceptionStackTrace(e);
            manager.cacheParams(manager.context, manager.params);
        }
    }
}
