/*
 * Runnable that sends one login result, with its numeric result, code and message, through
 * LoginRequest to the configured hosts. On any request, HTTP or I/O failure it logs the error and
 * caches the reporter's shared parameter map, which by then may contain the login fields.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class LoginReportTask implements Runnable {

    final GameInfocReporter manager;
    final int res;
    final int code;
    final String message;

    LoginReportTask(GameInfocReporter manager, int res, int code, String message) {
        this.manager = manager;
        this.res = res;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        LoginRequest request = new LoginRequest(this);
        try {
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(),
                    "gameInfoc_login", 0);
        } catch (ObraTixExceptionCode | HttpException | IOException e) {
            LogUtils.printExceptionStackTrace(e);
            manager.cacheParams(manager.context, manager.params);
        }
    }
}
