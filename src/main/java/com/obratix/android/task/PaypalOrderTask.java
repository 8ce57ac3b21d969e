/*
 * Queries the state of a PayPal recharge order on the given host in the background and keeps a
 * local verify queue in step with the answer. Inputs come from payment_id, recharge_order_no,
 * orderHost and request_id in the bundle. The queried result goes back under "result" with "code"
 * 1. The order is saved as pending when the answer or the kind of failure means it may still need
 * checking, and removed from the queue otherwise.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.helper.PayFlowHelper;
import com.obratix.android.model.PaypalOrderInfo;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class PaypalOrderTask extends BaseTask {

    public PaypalOrderTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);

    }

    protected Bundle createPaypalOrder(String... params) {
        String payment_id = bundle.getString("payment_id");
        String order_id = bundle.getString("recharge_order_no");
        String orderHost = bundle.getString("orderHost");
        String requestId = bundle.getString("request_id");

        // Built before the call so the same order record can be saved or removed whatever the
        // outcome.
        PaypalOrderInfo payOrderInfo = new PaypalOrderInfo(order_id,payment_id);
        payOrderInfo.setHost(orderHost);
        try {
            int result = SdkBootstrap.authApi.queryPaypalOrder(context,orderHost, order_id, payment_id,requestId,true);
            bundle.putInt("code", 1);
            bundle.putInt("result", result);
            // Results 3 and 4 keep the order queued for later checking; any other result removes
            // it.
            if(result == 3 || result == 4){
                PayFlowHelper.paypalVerifyQueue.savePendingOrder(payOrderInfo);
            }else{
                PayFlowHelper.paypalVerifyQueue.removeTask(payOrderInfo);
            }
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            int eCode = e.mCode;
            String eMessage = e.getErrorMessage();
            // Only a server internal error queues the order again; other API errors leave the
            // queue unchanged.
            if(e.mCode == ObraTixExceptionCode.E_SERVER_INTERNAL_ERROR) {
                PayFlowHelper.paypalVerifyQueue.savePendingOrder(payOrderInfo);
            }
            setError(eCode,eMessage);
        } catch (HttpException | IOException e) {
            LogUtils.printExceptionStackTrace(e);
            // A network failure leaves the order state unknown, so it is queued for a later check.
            PayFlowHelper.paypalVerifyQueue.savePendingOrder(payOrderInfo);
            setError(1,"请检查网络");
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return createPaypalOrder((String[]) params);
    }

}
