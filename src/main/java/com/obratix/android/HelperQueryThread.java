/*
 * Base for one-shot queries: a subclass supplies query(), and run() calls it with a new
 * SdkActivityHelper on the SDK's activity, then reports exactly one outcome to the listener. The
 * listener is called from run(), so once start() is used it runs on this thread, not the main one.
 */
package com.obratix.android;

import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.utils.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// Runs one SdkActivityHelper query and hands its JSON to the game's listener as a Bundle.
abstract class HelperQueryThread extends Thread {

    private final ObraTix sdk;

    private final CallbackListener listener;

    HelperQueryThread(ObraTix sdk, CallbackListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    abstract String query(SdkActivityHelper helper);

    @Override
    public void run() {
        String lastResponse = query(new SdkActivityHelper(this.sdk.mActivity));
        // A null or empty reply is reported as error 2001, the same as JSON that can't be parsed.
        if (TextUtils.isEmpty(lastResponse)) {
            this.listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
            return;
        }
        try {
            JSONObject responseJson = new JSONObject(lastResponse);
            // Only result 1 counts as success. Each top-level key is copied with getString, which
            // turns numbers and nested objects into text.
            if (1 == responseJson.getInt("result")) {
                Bundle bundle = new Bundle();
                Iterator<String> keys = responseJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    bundle.putString(key, responseJson.getString(key));
                }
                this.listener.onSuccess(bundle);
                return;
            }
            // Any other result goes to onFailed. A missing result, error_code or error_msg throws,
            // and that ends as error 2001.
            this.listener.onFailed(new ObraTixError(responseJson.getInt("error_code"),
                    responseJson.getString("error_msg")));
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            this.listener.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
        }
    }

}
