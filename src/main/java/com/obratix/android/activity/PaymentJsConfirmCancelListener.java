/*
 * Cancel button handler for a JavaScript confirm dialog; cancelling the stored JsResult makes the
 * page's confirm() call return false and resume.
 */
package com.obratix.android.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class PaymentJsConfirmCancelListener
		implements DialogInterface.OnClickListener {
	final PaymentChromeClient chromeClient;
	final JsResult jsResult;

	PaymentJsConfirmCancelListener(PaymentChromeClient client, JsResult result) {
		chromeClient = client;
		jsResult = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		jsResult.cancel();
	}
}
