package com.obratix.android.activity;

import android.content.DialogInterface;

class PaymentActivity$10$3
		implements DialogInterface.OnClickListener {
	final PaymentActivity$10 client;

	PaymentActivity$10$3(PaymentActivity$10 webViewClient) {
		client = webViewClient;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		client.activity.onFailure("网络较差用户关闭", 1000, "", "-9999", "");
	}
}
