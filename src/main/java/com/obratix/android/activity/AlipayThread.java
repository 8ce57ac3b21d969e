/*
 * Runs the blocking Alipay payV2 call off the UI thread and posts its result map to the activity's
 * handler as a what=1 message. A null result becomes an empty map, so the handler always parses a
 * map. Any throwable ends the payment as an Alipay internal failure with code 10009.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

class AlipayThread
		extends Thread {
	final PaymentActivity activity;
	final String orderInfo;

	AlipayThread(PaymentActivity paymentActivity, String order) {
		activity = paymentActivity;
		orderInfo = order;
	}

	@Override
	public void run() {
		try {
			Map result = new PayTask((Activity) activity.context).payV2(orderInfo, true);
			Map resultMap = result == null ? new HashMap<>() : result;
			Message message = new Message();
			message.what = 1;
			message.obj = resultMap;
			activity.handler.sendMessage(message);
		} catch (Throwable throwable) {
			activity.onFailure("支付宝内部异常", 10009, "quickpay_alipay", "-9999", throwable.getMessage());
		}
	}
}
