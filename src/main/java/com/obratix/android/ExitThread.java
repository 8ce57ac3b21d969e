/*
 * Asks SdkActivityHelper.openGameExit for the exit result on a worker thread and calls the
 * listener's onExit only when the JSON reply has result 0.
 */
package com.obratix.android;

import android.text.TextUtils;

import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

class ExitThread extends Thread {

    private final ObraTix sdk;

    private final ExitCallbackListener listener;

    ExitThread(ObraTix sdk, ExitCallbackListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void run() {
        SdkActivityHelper sdkActivityHelper = new SdkActivityHelper(sdk.mActivity);
        String lastResponse = sdkActivityHelper.openGameExit();

        // An empty reply, a non-zero result or unparsable JSON leaves the listener uncalled. Parse
        // errors are only logged.
        if (!TextUtils.isEmpty(lastResponse)) {
            try {
                JSONObject responseJson = new JSONObject(lastResponse);

                int result = responseJson.getInt("result");
                if (result == 0) {
                    listener.onExit();
                }
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }

}
