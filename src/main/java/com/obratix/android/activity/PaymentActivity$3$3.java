package com.obratix.android.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class PaymentActivity$3$3
		implements DialogInterface.OnClickListener {
	final PaymentActivity$3 chromeClient;
	final JsResult jsResult;

	PaymentActivity$3$3(PaymentActivity$3 client, JsResult result) {
		chromeClient = client;
		jsResult = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		jsResult.cancel();
	}
}
