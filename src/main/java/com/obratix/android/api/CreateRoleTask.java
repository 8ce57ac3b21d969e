/*
 * Runnable queued by GameInfocReporter.reportCreateRole that runs a CreateRoleRequest against the
 * game-info host list; on a coded, HTTP or IO failure it logs the error and caches the reporter's
 * params on disk.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class CreateRoleTask implements Runnable {
    final GameInfocReporter reporter;
    final String roleId;
    final String code;

    CreateRoleTask(GameInfocReporter reporter, String roleId, String code){
        this.reporter = reporter;
        this.roleId = roleId;
        this.code =code;
    }

    @Override
    public void run() {
        DomainFailoverRequest request = new CreateRoleRequest(this);
        try {
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(), "gameInfoc_create_role", 0);
        } catch (ObraTixExceptionCode | HttpException | IOException exp) {
            LogUtils.printExceptionStackTrace(exp);
            reporter.cacheParams(reporter.context, reporter.params);
        }
    }
}
