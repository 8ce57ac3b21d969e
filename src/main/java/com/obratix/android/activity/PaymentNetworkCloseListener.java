/*
 * Close button of the network error dialog: it dismisses the dialog and fails the payment with
 * code 1000, the same outcome as cancelling.
 */
package com.obratix.android.activity;

import android.content.DialogInterface;

class PaymentNetworkCloseListener
		implements DialogInterface.OnClickListener {
	final PaymentWebViewClient client;

	PaymentNetworkCloseListener(PaymentWebViewClient webViewClient) {
		client = webViewClient;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		client.activity.onFailure("网络较差用户关闭", 1000, "", "-9999", "");
	}
}
