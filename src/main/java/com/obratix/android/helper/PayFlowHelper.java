package com.obratix.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.activity.JSBridge;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.activity.WebActivity;
import com.obratix.android.api.PaypalVerifyQueue;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.task.PaypalOrderTask;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;

import org.json.JSONObject;

/**
 * The pay flow's side pages: PayPal (its H5 page in WebActivity, then paypal_verify), the guest's login and
 * real-name pages when the order is refused, and the way back to the cashier.
 */
public class PayFlowHelper {
    // PayPal orders still unconfirmed after the payment; PaypalOrderTask keeps them here to be checked again
    public static PaypalVerifyQueue paypalVerifyQueue;

    // the quickpay_paypal parameters of the PayPal payment in progress (recharge_order_no among them)
    private static Bundle paypalOrder;

    /**
     * The activity is not used; only the shared progress dialog is closed.
     */
    public static void dismiss(Activity activity) {
        ProgressDialogUtils.dismissProgressDialog();
    }

    /**
     * PayPal is paid on its H5 page, given by the cashier as the "url" parameter. The page ends through
     * BiliJsObject.finishWithJson with {"payment_id": ...}, which handleActivityResult verifies.
     */
    public static boolean startPayment(String[] params, PaymentActivity activity) {
        // Each payment replaces the previous order. Params are "key=value"; the split is at the
        // first '=', so values may contain '='. Entries with no '=' or an empty key are skipped,
        // and a repeated key keeps its last value. For example "url=a%3Db" gives url "a=b".
        paypalOrder = new Bundle();
        for (String param : params) {
            int split = param.indexOf('=');
            if (split > 0) {
                paypalOrder.putString(param.substring(0, split), Uri.decode(param.substring(split + 1)));
            }
        }
        String url = paypalOrder.getString("url");
        if (TextUtils.isEmpty(url)) {
            return activity.onFailure("paypal支付失败", 6006, "quick_paypal", "-9999", "no_paypal_url");
        }
        WebActivity.goWebActivity(activity, url, "PayPal", 0);
        return true;
    }

    public static void handleActivityResult(String orderHost, final PaymentActivity activity, int requestCode, int resultCode,
                                            Intent data, String requestId) {
        // Ignores other request codes, and results that arrive before any startPayment or after
        // release().
        if (requestCode != 3001 || paypalOrder == null) {
            return;
        }
        String paymentId = "";
        // A payment_id is taken only when the page finished through JSBridge with JSON. Back, an
        // empty result or bad JSON all end as the 6001 cancel below.
        if (resultCode == JSBridge.JSBRIDGE_FINISH && data != null && !TextUtils.isEmpty(data.getStringExtra(JSBridge.TYPE_JSON))) {
            try {
                paymentId = new JSONObject(data.getStringExtra(JSBridge.TYPE_JSON)).optString("payment_id");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
        // The order number and payment id are kept in final locals because release() may null
        // paypalOrder before the task answers.
        final String rechargeOrderNo = paypalOrder.getString("recharge_order_no");
        if (TextUtils.isEmpty(paymentId)) {
            activity.onFailureWithThirdTradeNo("用户取消交易", 6001, "", rechargeOrderNo, "");
            return;
        }
        // Created once, on the application context, so the queue outlives this activity.
        if (paypalVerifyQueue == null) {
            paypalVerifyQueue = new PaypalVerifyQueue(activity.getApplicationContext());
        }
        final String payment = paymentId;
        // Copied so the added keys do not change paypalOrder.
        Bundle bundle = new Bundle(paypalOrder);
        bundle.putString("payment_id", paymentId);
        bundle.putString("orderHost", orderHost);
        bundle.putString("request_id", requestId);
        new PaypalOrderTask(activity, new TaskCallBackListener(activity) {
            @Override
            public void onSuccess(Bundle result) {
                // paypal_status 1 is paid; 2 failed; 3 and 4 are still pending and were queued for checking again
                int status = result.getInt("result");
                if (status == 1) {
                    activity.onSuccessWithThirdTradeNo(payment, String.valueOf(status));
                } else {
                    activity.onFailureWithThirdTradeNo("paypal支付失败", 6006, payment, rechargeOrderNo, String.valueOf(status));
                }
            }

            @Override
            public void onFailed(Bundle result) {
                activity.onFailureWithThirdTradeNo(result.getString("message"), result.getInt("e_code"), payment, rechargeOrderNo, "");
            }
        }, bundle).execute(new String[0]);
    }

    public static void release(PaymentActivity activity) {
        // After this, late PayPal results are ignored by the check in handleActivityResult.
        paypalOrder = null;
    }

    // add.pay.order -15: a guest may not recharge, so the guest's pay page offers the upgrade to an account
    public static void showLoginPage(Activity activity, Bundle extras) {
        openTourist(activity, extras, "touristpay");
    }

    // add.pay.order 200003: the account needs its real name before paying
    public static void showBindPage(Activity activity, Bundle extras) {
        openTourist(activity, extras, "authpay");
    }

    private static void openTourist(Activity activity, Bundle extras, String page) {
        // Copied so the caller's extras stay unchanged; "intent" selects the TouristActivity page.
        Bundle bundle = new Bundle(extras);
        bundle.putString("intent", page);
        Intent intent = new Intent(activity, TouristActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    // back to the cashier with the same order and CallingPid; it is a new attempt, so the reopen guard is cleared
    public static void resumePay(Activity activity, Bundle extras) {
        PaymentActivity.orderId = "";
        new SdkActivityHelper(activity).openPayment(extras);
    }

    /**
     * Same as resumePay.
     */
    public static void start(Activity activity, Bundle extras) {
        resumePay(activity, extras);
    }
}
