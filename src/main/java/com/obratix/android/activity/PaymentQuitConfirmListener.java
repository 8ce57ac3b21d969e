/*
 * Confirm button of the quit dialog: it ends the payment as a user-cancelled failure with code
 * 6001 and no channel name.
 */
package com.obratix.android.activity;

import android.content.DialogInterface;

class PaymentQuitConfirmListener
		implements DialogInterface.OnClickListener {
	final PaymentActivity activity;

	PaymentQuitConfirmListener(PaymentActivity paymentActivity) {
		activity = paymentActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onFailure("用户取消交易", 6001, "", "-9999", "");
	}
}
