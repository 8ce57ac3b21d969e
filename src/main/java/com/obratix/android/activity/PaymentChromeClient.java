/*
 * Shows the page's JavaScript alert and confirm calls as native dialogs and wires each button to a
 * listener that confirms or cancels the pending JsResult. If the activity context is null or the
 * activity is finishing, the result is cancelled at once so the page script is not left waiting.
 * Both methods return true, which tells the WebView the dialog is handled here.
 */
package com.obratix.android.activity;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PaymentChromeClient
		extends WebChromeClient {
	final PaymentActivity activity;

	PaymentChromeClient(PaymentActivity paymentActivity) {
		activity = paymentActivity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if ((activity.context != null) && (!((PaymentActivity) activity.context).isFinishing())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.context).setTitle("温馨提示").setMessage(message).setPositiveButton("确定", new PaymentJsAlertOkListener(this, result));
			// A non-cancelable dialog means the JsResult is settled only by one of its buttons.
			builder.setCancelable(false);
			builder.create();
			builder.show();
		} else {
			result.cancel();
		}
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		if ((activity.context != null) && (!((PaymentActivity) activity.context).isFinishing())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
			builder.setTitle("温馨提示");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new PaymentJsConfirmOkListener(this, result));
			builder.setNeutralButton(android.R.string.cancel, new PaymentJsConfirmCancelListener(this, result));
			builder.setCancelable(false);
			builder.create();
			builder.show();
		} else {
			result.cancel();
		}
		return true;
	}
}
