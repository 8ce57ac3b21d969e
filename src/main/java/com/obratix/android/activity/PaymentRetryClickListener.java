/*
 * Retry button shown after a failed load: it shows the WebView and the loading layout, hides the
 * bottom layout used for load errors, and reloads the page.
 */
package com.obratix.android.activity;

import android.view.View;

class PaymentRetryClickListener
		implements View.OnClickListener {
	final PaymentActivity activity;

	PaymentRetryClickListener(PaymentActivity paymentActivity) {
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
