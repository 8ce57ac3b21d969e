/*
 * Runnable that sends one report, with the given action name and extra fields, through
 * ReportPublicRequest to the configured hosts. A null or empty extras map adds no fields. On any
 * request, HTTP or I/O failure it logs the exception and caches the reporter's shared parameter
 * map.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;

class ReportPublicTask implements Runnable {

    final GameInfocReporter manager;
    final String action;
    final Map extras;

    ReportPublicTask(GameInfocReporter manager, String action, Map extras) {
        this.manager = manager;
        this.action = action;
        this.extras = extras;
    }

    @Override
    public void run() {
        ReportPublicRequest request = new ReportPublicRequest(this);
        try {
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(),
                    "gameInfoc_report_public", 0);
        } catch (ObraTixExceptionCode | HttpException | IOException e) {
            LogUtils.printExceptionStackTrace(e);
            manager.cacheParams(manager.context, manager.params);
        }
    }
}
