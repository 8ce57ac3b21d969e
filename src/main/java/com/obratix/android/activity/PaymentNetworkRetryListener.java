/*
 * Retry button of the network error dialog: it reloads the page and clears loadFailed, so
 * onLoadResource can show the WebView again.
 */
package com.obratix.android.activity;

import android.content.DialogInterface;

class PaymentNetworkRetryListener
		implements DialogInterface.OnClickListener {
	final PaymentWebViewClient client;

	PaymentNetworkRetryListener(PaymentWebViewClient webViewClient) {
		client = webViewClient;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		client.activity.webView.reload();
		client.activity.loadFailed = false;
	}
}
