package com.obratix.android;

import android.os.Bundle;

import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class LoginThread extends Thread {

    private final ObraTix sdk;

    private final CallbackListener listener;

    LoginThread(ObraTix sdk, CallbackListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.sdk.mLastResponse = new SdkActivityHelper(this.sdk.mActivity).openNotice();
        if ((this.sdk.mLastResponse == null) || (this.sdk.mLastResponse.equalsIgnoreCase(""))) {
            this.listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
            return;
        }
        try {
            this.sdk.mResponseJson = new JSONObject(this.sdk.mLastResponse);
            int result = this.sdk.mResponseJson.getInt("result");
            if (1 == result) {
                Bundle bundle = new Bundle();
                bundle.putInt("result", 1);
                bundle.putString("uid",
                        this.sdk.mResponseJson.optString("uid"));
                bundle.putString("username",
                        this.sdk.mResponseJson.optString("nickname"));
                bundle.putString("nickname",
                        this.sdk.mResponseJson.optString("nickname"));
                bundle.putString("access_token",
                        this.sdk.mResponseJson.optString("access_token"));
                bundle.putString("expire_times",
                        this.sdk.mResponseJson.optString("expire_times"));
                bundle.putString("refresh_token",
                        this.sdk.mResponseJson.optString("refresh_token"));
                this.listener.onSuccess(bundle);
                return;
            }
            if (result == -2) {
                if (this.sdk.mExitListener != null) {
                    this.sdk.mExitListener.onExit();
                }
                return;
            }
            this.listener.onFailed(new ObraTixError(this.sdk.mResponseJson.getInt("error_code"),
                    this.sdk.mResponseJson.getString("error_msg")));
            return;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            this.listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
        }
    }

}
