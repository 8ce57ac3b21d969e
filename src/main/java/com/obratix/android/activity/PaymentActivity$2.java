package com.obratix.android.activity;

import android.view.View;

class PaymentActivity$2
		implements View.OnClickListener {
	final PaymentActivity activity;

	PaymentActivity$2(PaymentActivity paymentActivity) {
		activity = paymentActivity;
	}

	@Override
	public void onClick(View view) {
		activity.webView.setVisibility(0);
		activity.loadingLayout.setVisibility(0);
		activity.bottomLayout.setVisibility(8);
		activity.webView.reload();
	}
}
