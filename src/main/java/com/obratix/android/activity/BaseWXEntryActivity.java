/*
 * Receives WeChat's payment callback, passes the outcome to the host app as a wei_pay broadcast
 * carrying a result code and a message, then finishes. If the SDK instance or the WeChat app id is
 * missing, it broadcasts the default unknown-error result (-3) with an empty message and does not
 * hand the intent to the WeChat API.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.ObraTix;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.ResourceHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 功能描述：吊起微信之后的回调，负责发送支付结果 <br>
 */
public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    private int payResult = WEI_PAY_RESULT_UNKNOWN_ERROR;
    private String payMessage = "";
    public static final int WEI_PAY_RESULT_UNKNOWN_ERROR = -3;
    public static final int WEI_PAY_RESULT_SUCCESS = 0;
    public static final int WEI_PAY_RESULT_CANCEL = -2;
    public static final int WEI_PAY_RESULT_FAILED = -1;

    /**
     * 发送支付结果
     */
    private void sendPayResult() {
        Intent intent = new Intent();
        intent.putExtra("wei_pay_result", payResult);
        intent.putExtra("wei_pay_result_message", payMessage);
        intent.setAction("wei_pay");
        String packageName = getPackageName();
        // Limits the broadcast to this app's own package when the name is known, so only its
        // receivers get it.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        sendBroadcast(intent);
    }

    /**
     * 程序入口
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat may start this in a fresh process, before ObraTix.initialize has set up ResourceHelper
        if (ObraTix.getInstance() == null) {
            sendPayResult();
            finish();
            return;
        }
        setContentView(ResourceHelper.LayoutRes.payResult);
        if (TextUtils.isEmpty(SdkSettings.wxAppId)) {
            sendPayResult();
            finish();
        } else {
            wxApi = WXAPIFactory.createWXAPI(this, SdkSettings.wxAppId);
            wxApi.handleIntent(getIntent(), this);
        }
    }

    /**
     * 处理新的 Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Updating the stored intent first keeps getIntent in step with the latest callback.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * 负责处理微信支付结果
     *
     * @param baseResp 结果
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // errCode is passed on unchanged, matching the constants above: 0 for success, -1 for
        // failure, -2 for cancel. The message joins errStr and transaction: "" and "t1" give
        // "------t1", and a null part shows as "null".
        payResult = baseResp.errCode;
        payMessage = baseResp.errStr + "------" + baseResp.transaction;
        sendPayResult();
        finish();
    }
}
