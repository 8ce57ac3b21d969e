/*
 * Runs login through SdkActivityHelper.openNotice on a worker thread and maps the JSON reply onto
 * the CallbackListener or the SDK's exit listener.
 */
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
        String lastResponse = new SdkActivityHelper(this.sdk.mActivity).openNotice();
        // A null or empty reply is reported as error 2001 without parsing.
        if ((lastResponse == null) || (lastResponse.equalsIgnoreCase(""))) {
            this.listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
            return;
        }
        try {
            JSONObject responseJson = new JSONObject(lastResponse);
            int result = responseJson.getInt("result");
            // result 1 means logged in. Both "username" and "nickname" are filled from the reply's
            // nickname, and optString leaves absent fields as empty strings.
            if (1 == result) {
                Bundle bundle = new Bundle();
                bundle.putInt("result", 1);
                bundle.putString("uid",
                        responseJson.optString("uid"));
                bundle.putString("username",
                        responseJson.optString("nickname"));
                bundle.putString("nickname",
                        responseJson.optString("nickname"));
                bundle.putString("access_token",
                        responseJson.optString("access_token"));
                bundle.putString("expire_times",
                        responseJson.optString("expire_times"));
                bundle.putString("refresh_token",
                        responseJson.optString("refresh_token"));
                this.listener.onSuccess(bundle);
                return;
            }
            // result -2 goes to ObraTix.mExitListener if one is set, and the login listener is not
            // called at all.
            if (result == -2) {
                if (this.sdk.mExitListener != null) {
                    this.sdk.mExitListener.onExit();
                }
                return;
            }
            // Any other result needs error_code and error_msg. If either is missing, or result
            // itself is missing, the JSONException path reports 2001.
            this.listener.onFailed(new ObraTixError(responseJson.getInt("error_code"),
                    responseJson.getString("error_msg")));
            return;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            this.listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
        }
    }

}
