/*
 * Receives the outcome of the captcha request made before payment. On success it marks the
 * activity as in captcha mode, clears the stored order id and opens the captcha web page with the
 * parcelled CaptchaInfo. It then reports a success event with code 9999. A null bundle is reported
 * with code 9998 and ends the activity with an error. On failure it reports the server's e_code
 * and message and ends with an error. Both callbacks dismiss the progress dialog.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;

class PayCaptchaCallback
		extends SimpleTaskCallBackListener {
	final PaymentActivity activity;
	final boolean captchaFailed;

	PayCaptchaCallback(PaymentActivity paymentActivity, Context context, boolean failed) {
		super(context);
		activity = paymentActivity;
		captchaFailed = failed;
	}

	@Override
	public void onFailed(Bundle bundle) {
		ProgressDialogUtils.dismissProgressDialog();
		// Reading a null bundle throws here, so the report is guarded, and finishWithError still
		// runs afterwards.
		try {
			int i = bundle.getInt("e_code");
			String message = bundle.getString("message");
			activity.reporter.reportOrder(1, activity.money, activity.userName, activity.roleName, activity.gameMoney, activity.bsTradeNo, activity.outTradeNo, activity.itemName, i, activity.orderSign, "doGetStartCaptcha_failed", "", message, "" + i);
		} catch (Throwable throwable) {
			LogUtils.printThrowableStackTrace(throwable, true);
		}
		activity.finishWithError();
	}

	@Override
	public void onSuccess(Bundle bundle) {
		if (bundle != null) {
			PaymentActivity.isPayCaptcha = true;
			PaymentActivity.orderId = "";
			CaptchaInfo captchaInfo = (CaptchaInfo) bundle.getParcelable("captchResult");
			// The captchaFailed flag given at construction is passed on unchanged to the captcha
			// page along with the request value 2.
			CaptchaWebActivity.goWebActivity(activity, captchaInfo, captchaFailed, 2);
			activity.reporter.reportOrder(0, activity.money, activity.userName, activity.roleName, activity.gameMoney, activity.bsTradeNo, activity.outTradeNo, activity.itemName, 9999, activity.orderSign, "doGetStartCaptcha_success", "", "", "");
		} else {
			activity.reporter.reportOrder(1, activity.money, activity.userName, activity.roleName, activity.gameMoney, activity.bsTradeNo, activity.outTradeNo, activity.itemName, 9998, activity.orderSign, "doGetStartCaptcha_bundle_is_null", "", "", "");
			activity.finishWithError();
		}
		ProgressDialogUtils.dismissProgressDialog();
	}
}
