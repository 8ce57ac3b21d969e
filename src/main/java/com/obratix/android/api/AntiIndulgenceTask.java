/*
 * Queued by GameInfocReporter.reportAntiIndulgence, it sends the anti-indulgence report through
 * AntiReportRequest, tried against the game-info host list. Any coded, HTTP or IO failure is
 * logged and the reporter's shared params are appended to the on-disk cache for later resending.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class AntiIndulgenceTask implements Runnable {

    final GameInfocReporter reporter;
    final String status;
    final String info;

    AntiIndulgenceTask(GameInfocReporter owner, String status, String info){
        this.reporter = owner;
        this.status = status;
        this.info = info;
    }

    @Override
    public void run() {
        DomainFailoverRequest request = new AntiReportRequest(this);
        try {
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(), "gameInfoc_anti_indulgence", 0);
        } catch (ObraTixExceptionCode | HttpException | IOException e) {
            LogUtils.printExceptionStackTrace(e);
            reporter.cacheParams(reporter.context, reporter.params);
        }
    }
}
