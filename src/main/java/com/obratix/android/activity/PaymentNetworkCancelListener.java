/*
 * Runs if the network error dialog is cancelled: it closes the dialog and ends the payment as a
 * user-closed failure with code 1000.
 */
package com.obratix.android.activity;

import android.content.DialogInterface;

class PaymentNetworkCancelListener
		implements DialogInterface.OnCancelListener {
	final PaymentWebViewClient client;

	PaymentNetworkCancelListener(PaymentWebViewClient webViewClient) {
		client = webViewClient;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		client.activity.onFailure("网络较差用户关闭", 1000, "", "-9999", "");
	}
}
