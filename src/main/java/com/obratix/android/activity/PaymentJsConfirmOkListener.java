/*
 * OK button handler for a JavaScript confirm dialog; confirming the stored JsResult makes the
 * page's confirm() call return true and resume.
 */
package com.obratix.android.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class PaymentJsConfirmOkListener
		implements DialogInterface.OnClickListener {
	final PaymentChromeClient chromeClient;
	final JsResult jsResult;

	PaymentJsConfirmOkListener(PaymentChromeClient client, JsResult result) {
		chromeClient = client;
		jsResult = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		jsResult.confirm();
	}
}
