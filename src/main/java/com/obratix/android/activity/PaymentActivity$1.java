package com.obratix.android.activity;

import android.view.View;

class PaymentActivity$1
		implements View.OnClickListener {
	final PaymentActivity activity;

	PaymentActivity$1(PaymentActivity paymentActivity) {
		activity = paymentActivity;
	}

	@Override
	public void onClick(View view) {
		activity.showQuitConfirmDialog();
	}
}
