/*
 * Runnable queued by GameInfocReporter.reportCheck that runs a CheckRequest against the game-info
 * host list, caching the reporter's params on disk when the send fails.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class CheckTask implements Runnable {
    final GameInfocReporter reporter;
    final String result;
    final String localCheck;
    final String serverCheck;
    final String checkMethod;
    final String content;

    CheckTask(GameInfocReporter reporter, String result, String localCheck, String serverCheck, String checkMethod, String content) {
        this.reporter = reporter;
        this.result = result;
        this.localCheck = localCheck;
        this.serverCheck = serverCheck;
        this.checkMethod = checkMethod;
        this.content = content;

    }

    @Override
    public void run() {
        DomainFailoverRequest request = new CheckRequest(this);
        try {
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(), "gameInfoc_check", 0);
        } catch (ObraTixExceptionCode | HttpException | IOException e) {
            LogUtils.printExceptionStackTrace(e);
            // The cached map already contains the check fields whenever CheckRequest got far
            // enough to write them before failing.
            reporter.cacheParams(reporter.context, reporter.params);
        }
    }
}
