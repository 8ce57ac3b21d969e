package com.obratix.android.activity;

import android.content.DialogInterface;

class PaymentActivity$10$1
		implements DialogInterface.OnClickListener {
	final PaymentActivity$10 client;

	PaymentActivity$10$1(PaymentActivity$10 webViewClient) {
		client = webViewClient;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		client.activity.webView.reload();
		client.activity.unusedFlag = false;
	}
}
