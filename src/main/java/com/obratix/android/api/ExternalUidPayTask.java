/*
 * Holds one external-uid pay report and sends it when run. The fields go through
 * ExternalUidPayRequest to the configured hosts. If the request, the HTTP exchange or the I/O
 * fails, it logs the error and caches the reporter's parameter map.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class ExternalUidPayTask implements Runnable {

    final GameInfocReporter manager;
    final int res;
    final String totalFee;
    final String rechargeOrderNo;
    final String outTradeNo;
    final String subject;
    final String gameMoney;
    final int code;
    final String message;
    final String externalUid;

    ExternalUidPayTask(GameInfocReporter manager, int res, String totalFee,
                       String rechargeOrderNo, String outTradeNo, String subject,
                       String gameMoney, int code, String message, String externalUid) {
        this.manager = manager;
        this.res = res;
        this.totalFee = totalFee;
        this.rechargeOrderNo = rechargeOrderNo;
        this.outTradeNo = outTradeNo;
        this.subject = subject;
        this.gameMoney = gameMoney;
        this.code = code;
        this.message = message;
        this.externalUid = externalUid;
    }

    @Override
    public void run() {
        ExternalUidPayRequest request = new ExternalUidPayRequest(this);
        try {
            // Uses the same "gameInfoc_pay" key as the recharge and payment-id pay tasks.
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(),
                    "gameInfoc_pay", 0);
        } catch (ObraTixExceptionCode | HttpException | IOException e) {
            LogUtils.printExceptionStackTrace(e);
            // The cached map is the reporter's shared one, so it holds whatever pay fields the
            // request had already put into it before the failure.
            manager.cacheParams(manager.context, manager.params);
        }
    }
}
