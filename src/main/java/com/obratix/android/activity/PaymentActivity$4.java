package com.obratix.android.activity;

class PaymentActivity$4
		implements Runnable {
	final PaymentActivity activity;

	PaymentActivity$4(PaymentActivity paymentActivity) {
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
