/*
 * Runnable queued by GameInfocReporter.reportFreeFlow holding one free-flow result; it runs a
 * FreeFlowRequest against the game-info host list and, if the send fails, caches the reporter's
 * params on disk.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class FreeFlowTask implements Runnable {

    final GameInfocReporter reporter;
    final int code;
    final String message;

    final String sourceUrl;
    /**
     * May be null, in which case the request sends sourceUrl as the target URL.
     */
    final com.obratix.android.model.FlowInfo flowInfo;

    FreeFlowTask(GameInfocReporter owner, int code, String message, String sourceUrl, com.obratix.android.model.FlowInfo flowInfo) {
        this.reporter = owner;
        this.code = code;
        this.message = message;
        this.sourceUrl = sourceUrl;
        this.flowInfo = flowInfo;
    }

    @Override
    public void run() {
        DomainFailoverRequest request = new FreeFlowRequest(this);
        try {
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(), "gameInfoc_freeFlow", 0);
        } catch (ObraTixExceptionCode | IOException | HttpException e1) {
            LogUtils.printExceptionStackTrace(e1);
            reporter.cacheParams(reporter.context, reporter.params);
        }
    }
}
