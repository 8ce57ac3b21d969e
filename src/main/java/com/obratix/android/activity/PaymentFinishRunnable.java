/*
 * Posted task that dismisses any progress dialog before calling releaseAndFinish, so no dialog
 * outlives the closing screen.
 */
package com.obratix.android.activity;

import com.obratix.android.utils.ProgressDialogUtils;

class PaymentFinishRunnable
		implements Runnable {
	final PaymentActivity activity;

	PaymentFinishRunnable(PaymentActivity paymentActivity) {
		activity = paymentActivity;
	}

	@Override
	public void run() {
		ProgressDialogUtils.dismissProgressDialog();
		activity.releaseAndFinish();
	}
}
