package com.obratix.android.activity;

import android.content.DialogInterface;

class PaymentActivity$10$2
		implements DialogInterface.OnCancelListener {
	final PaymentActivity$10 client;

	PaymentActivity$10$2(PaymentActivity$10 webViewClient) {
		client = webViewClient;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		client.activity.onFailure("网络较差用户关闭", 1000, "", "-9999", "");
	}
}
