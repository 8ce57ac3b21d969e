/*
 * Keeps PayPal order checks in a persisted retry queue. Each runner attempt calls process, which
 * asks authApi.verifyPaypalOrder about the order. An exit code of 1 or 2 returns false and drops
 * the order from the queue; any other code keeps it for another attempt.
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.model.PaypalOrderInfo;

import java.io.IOException;

import org.apache.http.HttpException;

public class PaypalVerifyQueue extends PersistentTaskQueue {
    private Context context;

    public PaypalVerifyQueue(Context context) {
        super("obratix_paypal_order", "paypal_verify");
        this.context = context;
    }

    public boolean verifyOrder(PaypalOrderInfo info) throws ObraTixExceptionCode, IOException, HttpException {
        int exitCode = SdkBootstrap.authApi.verifyPaypalOrder(this.context, info.getHost(), info.getBsOrder(), info.getPaymentId(), "PaypalVerifyManager", false);
        if (exitCode == 1 || exitCode == 2) {
            return false;
        }
        return true;
    }

    // A pending order is kept (it survives a restart) and checked again later, see QueueTaskRunner.
    public void savePendingOrder(PaypalOrderInfo info) {
        enqueue(info);
        // enqueue has just cleared the flushing flag, so this runner waits 60 seconds before its
        // first check.
        runNow(info);
    }

    @Override // com.obratix.android.api.PersistentTaskQueue
    public boolean process(Object task) throws ObraTixExceptionCode, IOException, HttpException {
        return verifyOrder((PaypalOrderInfo) task);
    }
}
