/*
 * Handles a back click by showing the activity's quit confirmation dialog instead of closing the
 * payment screen directly.
 */
package com.obratix.android.activity;

import android.view.View;

class PaymentBackClickListener
		implements View.OnClickListener {
	final PaymentActivity activity;

	PaymentBackClickListener(PaymentActivity paymentActivity) {
		activity = paymentActivity;
	}

	@Override
	public void onClick(View view) {
		activity.showQuitConfirmDialog();
	}
}
