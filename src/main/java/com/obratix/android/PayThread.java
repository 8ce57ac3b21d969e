/*
 * Places an order on a worker thread. When online, it sends the order fields to
 * SdkActivityHelper.prePay and maps the JSON reply to the OrderCallbackListener, passing the
 * caller's outTradeNo back each time. When offline, it shows the network-error dialog instead.
 */
package com.obratix.android;

import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PayThread extends Thread {

    /**
     * Package-private so that PayCallbackWrapper can read listener and outTradeNo.
     */
    final ObraTix sdk;

    final long uid;

    final String username;

    final String role;

    final String zoneId;

    final int money;

    final int gameMoney;

    final String outTradeNo;

    final String itemName;

    final String itemDesc;

    final String extensionInfo;

    final String notifyUrl;

    final String orderSign;

    final OrderCallbackListener listener;

    PayThread(ObraTix sdk, long uid, String username, String role, String zoneId, int money, int gameMoney,
              String outTradeNo, String itemName, String itemDesc, String extensionInfo, String notifyUrl,
              String orderSign, OrderCallbackListener listener) {
        this.sdk = sdk;
        this.uid = uid;
        this.username = username;
        this.role = role;
        this.zoneId = zoneId;
        this.money = money;
        this.gameMoney = gameMoney;
        this.outTradeNo = outTradeNo;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.extensionInfo = extensionInfo;
        this.notifyUrl = notifyUrl;
        this.orderSign = orderSign;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (SdkBootstrap.utils.isConnectingToInternet(sdk.mActivity)) {
            String lastResponse = new SdkActivityHelper(sdk.mActivity).prePay(this.uid, this.username, this.role,
                    this.zoneId, this.money, this.gameMoney, this.outTradeNo, this.itemName, this.itemDesc,
                    this.extensionInfo, this.notifyUrl, this.orderSign);
            // A null or empty reply gives onError 2001 without parsing.
            if (lastResponse == null || lastResponse.equalsIgnoreCase("")) {
                listener.onError(this.outTradeNo, new ObraTixError(2001, ErrorMessages
                        .getMessage(2001)));
                return;
            }

            try {
                JSONObject responseJson = new JSONObject(lastResponse);

                int result = responseJson.getInt("result");
                // result 1 returns the backend's bs_trade_no through onSuccess. A missing
                // bs_trade_no, error_code or error_msg throws JSONException and becomes onError
                // 2001.
                if (1 == result) {
                    String bsTradeNO = responseJson.getString("bs_trade_no");
                    listener.onSuccess(this.outTradeNo, bsTradeNO);
                } else {
                    listener.onFailed(this.outTradeNo, new ObraTixError(responseJson.getInt("error_code"),
                            responseJson.getString("error_msg")));
                }
            } catch (JSONException e) {
                LogUtils.printExceptionStackTrace(e);
                this.listener.onError(this.outTradeNo, new ObraTixError(2001,
                        ErrorMessages.getMessage(2001)));
            }
        } else {
            // No request is made offline. The dialog's OK or cancel gives onError 2002 for this
            // order.
            sdk.showNetworkErrorDialog(new PayCallbackWrapper(this));
        }
    }

}
