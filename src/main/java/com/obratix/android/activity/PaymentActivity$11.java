package com.obratix.android.activity;

import com.obratix.android.utils.ProgressDialogUtils;

class PaymentActivity$11
		implements Runnable {
	final PaymentActivity activity;

	PaymentActivity$11(PaymentActivity paymentActivity) {
		activity = paymentActivity;
	}

	@Override
	public void run() {
		ProgressDialogUtils.dismissProgressDialog();
		activity.releaseAndFinish();
	}
}
