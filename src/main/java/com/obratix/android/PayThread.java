package com.obratix.android;

import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PayThread extends Thread {

    final ObraTix sdk;

    final long amount;

    final String productId;

    final String roleId;

    final String serverId;

    final int price;

    final int count;

    final String productName;

    final String productDesc;

    final String cpOrderId;

    final String notifyUrl;

    final String extraInfo;

    final String extraParam;

    final OrderCallbackListener listener;

    PayThread(ObraTix sdk, long amount, String productId, String roleId, String serverId, int price, int count,
              String productName, String productDesc, String cpOrderId, String notifyUrl, String extraInfo,
              String extraParam, OrderCallbackListener listener) {
        this.sdk = sdk;
        this.amount = amount;
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.price = price;
        this.count = count;
        this.productName = productName;
        this.productDesc = productDesc;
        this.cpOrderId = cpOrderId;
        this.notifyUrl = notifyUrl;
        this.extraInfo = extraInfo;
        this.extraParam = extraParam;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (SdkBootstrap.utils.isConnectingToInternet(sdk.mActivity)) {
            String lastResponse = new SdkActivityHelper(sdk.mActivity).buildPayResult(this.amount, this.productId, this.roleId,
                    this.serverId, this.price, this.count, this.productName, this.productDesc, this.cpOrderId,
                    this.notifyUrl, this.extraInfo, this.extraParam);
            if (lastResponse == null || lastResponse.equalsIgnoreCase("")) {
                listener.onError(this.productName, new ObraTixError(2001, ErrorMessages
                        .getMessage(2001)));
                return;
            }

            try {
                JSONObject responseJson = new JSONObject(lastResponse);

                int result = responseJson.getInt("result");
                if (1 == result) {
                    String bsTradeNO = responseJson.getString("bs_trade_no");
                    listener.onSuccess(this.productName, bsTradeNO);
                } else {
                    listener.onFailed(this.productName, new ObraTixError(responseJson.getInt("error_code"),
                            responseJson.getString("error_msg")));
                }
            } catch (JSONException e) {
                LogUtils.printExceptionStackTrace(e);
                this.listener.onError(this.productName, new ObraTixError(2001,
                        ErrorMessages.getMessage(2001)));
            }
        } else {
            sdk.showNetworkErrorDialog(new PayCallbackWrapper(this));
        }
    }

}
