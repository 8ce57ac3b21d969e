/*
 * Registers an account through SdkActivityHelper.register on a worker thread when online. When
 * offline, it shows the network-error dialog with the caller's listener.
 */
package com.obratix.android;

import android.os.Bundle;

import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterThread extends Thread {

    private final ObraTix sdk;

    private final CallbackListener listener;

    RegisterThread(ObraTix sdk, CallbackListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (SdkBootstrap.utils.isConnectingToInternet(this.sdk.mActivity)) {
            String lastResponse = new SdkActivityHelper(this.sdk.mActivity).register();
            if ((lastResponse == null) || (lastResponse.equalsIgnoreCase(""))) {
                this.listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                return;
            }
            try {
                JSONObject responseJson = new JSONObject(lastResponse);
                // Unlike LoginThread, the success bundle stores the whole raw JSON reply as a
                // string under "result".
                if (1 == responseJson.getInt("result")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("result",
                            lastResponse);
                    this.listener.onSuccess(bundle);
                    return;
                }
                // Other results need error_code and error_msg. Missing fields or malformed JSON go
                // to the catch and become onError 2001.
                this.listener.onFailed(new ObraTixError(responseJson.getInt("error_code"),
                        responseJson.getString("error_msg")));
                return;
            } catch (JSONException e) {
                LogUtils.printExceptionStackTrace(e);
                this.listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                return;
            }
        }
        // Reached only when offline, since every online path returns above.
        this.sdk.showNetworkErrorDialog(this.listener);
    }

}
