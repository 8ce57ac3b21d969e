/*
 * Holds one recharge pay report and sends it when run, through RechargePayRequest to the
 * configured report hosts under the shared "gameInfoc_pay" key. On any request, HTTP or I/O
 * failure it logs the exception and caches the reporter's shared parameter map. That map may
 * already hold the recharge fields written before the failure.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class RechargePayTask implements Runnable {

    final GameInfocReporter manager;
    final int res;
    final String totalFee;
    final String rechargeOrderNo;
    final String outTradeNo;
    final String subject;
    final String gameMoney;
    final int code;
    final String message;
    final String payMethod;
    final String originCode;
    final String originMessage;
    final String orderSign;

    /**
     * Argument order matters: originCode comes before originMessage here, the reverse of
     * PaymentIdPayTask. All values are stored unchanged until the request maps them to query keys.
     */
    RechargePayTask(GameInfocReporter manager, int res, String totalFee,
                    String rechargeOrderNo, String outTradeNo, String subject,
                    String gameMoney, int code, String message, String payMethod,
                    String originCode, String originMessage, String orderSign) {
        this.manager = manager;
        this.res = res;
        this.totalFee = totalFee;
        this.rechargeOrderNo = rechargeOrderNo;
        this.outTradeNo = outTradeNo;
        this.subject = subject;
        this.gameMoney = gameMoney;
        this.code = code;
        this.message = message;
        this.payMethod = payMethod;
        this.originCode = originCode;
        this.originMessage = originMessage;
        this.orderSign = orderSign;
    }

    @Override
    public void run() {
        RechargePayRequest request = new RechargePayRequest(this);
        try {
            request.requestCheckedRetry(0, GameInfocReporter.apiConfig.getGameInfocHosts(),
                    "gameInfoc_pay", 0);
        } catch (ObraTixExceptionCode | HttpException | IOException e) {
            LogUtils.printExceptionStackTrace(e);
            manager.cacheParams(manager.context, manager.params);
        }
    }
}
