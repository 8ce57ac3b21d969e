/*
 * Deferred task that, unless pausedForPay is set, clears the Heepay and WeChat H5 flags and
 * refreshes the payment status.
 */
package com.obratix.android.activity;

class PaymentResumeRefresh
		implements Runnable {
	final PaymentActivity activity;

	PaymentResumeRefresh(PaymentActivity paymentActivity) {
		activity = paymentActivity;
	}

	@Override
	public void run() {
		if (!activity.pausedForPay) {
			activity.isHeepay = false;
			activity.isWechatH5 = false;
			activity.refreshPayStatus();
		}
	}
}
