/*
 * Turns the Alipay result message posted by the payment thread into the activity's outcome. A
 * result status of "9000" completes the payment. Any other status is reported as a failed order
 * with code 5701, the retry counter is set to 2, and a payment-result query is started.
 */
package com.obratix.android.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.android.app.lib.Result;

import java.util.Map;

class AlipayResultHandler
		extends Handler {
	final PaymentActivity activity;

	AlipayResultHandler(PaymentActivity paymentActivity) {
		activity = paymentActivity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 1) {
			String resultStatus = new Result((Map) message.obj).getResultStatus();
			if (TextUtils.equals(resultStatus, "9000")) {
				activity.onSuccess("quickpay_alipay");
			} else {
				activity.reporter.reportOrder(1, activity.money, activity.userName, activity.roleName, activity.gameMoney, activity.bsTradeNo, activity.outTradeNo, activity.itemName, 5701, activity.orderSign, "支付宝交易失败", "quickpay_alipay", "", resultStatus);
				activity.queryRetries = 2;
				activity.queryPayResult(0);
			}
		}
	}
}
