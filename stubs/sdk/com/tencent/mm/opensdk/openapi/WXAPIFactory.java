/*
 * Stand-in for the WeChat OpenSDK's WXAPIFactory and, behind it, the WeChat app: no real payment.
 * The WeChat it gives is always installed and supports pay. sendReq does what WeChat does when the user
 * leaves the pay page: it opens the game's <package>.wxapi.WXPayEntryActivity, whose handleIntent then
 * delivers a BaseResp with errCode -2 (cancelled). Only a test's own answerPaid(true) makes it errCode 0 (paid).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static boolean answerPaid;

    /**
     * Test hook: true makes every later sendReq answer paid (errCode 0); false, the default, cancelled (errCode -2).
     */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * appId is ignored here, while the OpenSDK's createWXAPI binds the API it returns to that app
     * id.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context);
    }

    private static class StandInWXAPI implements IWXAPI {
        private final Context context;

        StandInWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_ERR_CODE, answerPaid ? 0 : -2);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
            handler.onResp(resp);
            return true;
        }
    }
}
