/*
 * Runnable that sends one webload report, made of the page type, address, code and message,
 * through WebLoadRequest to the configured report hosts. On any request, HTTP or I/O failure it
 * logs the exception and caches the reporter's shared parameter map, which may already hold the
 * webload fields.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 打开外部连接后回访
 */
class WebLoadTask implements Runnable {

    final GameInfocReporter manager;
    final String webType;
    final String webUrl;
    final int code;
    final String message;

    WebLoadTask(GameInfocReporter manager, String webType, String webUrl,
                int code, String message) {
        this.manager = manager;
        this.webType = webType;
        this.webUrl = webUrl;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        WebLoadRequest request = new WebLoadRequest(this);
        try {
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(),
                    "gameInfoc_webload", 0);
        } catch (ObraTixExceptionCode | HttpException | IOException e) {
            LogUtils.printExceptionStackTrace(e);
            manager.cacheParams(manager.context, manager.params);
        }
    }
}
