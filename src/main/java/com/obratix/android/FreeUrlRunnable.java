/*
 * Fetches a target URL through SdkActivityHelper.getFreeUrl and passes the parsed reply to a
 * CallbackListener, after making sure the app config has been loaded once. It runs on a plain
 * thread started by ObraTix.getFreeUrl, so callbacks arrive off the main thread.
 */
package com.obratix.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.helper.SdkActivityHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class FreeUrlRunnable implements Runnable {

    final Activity activity;

    final String url;

    final String cExtInfo;

    final String exceptionType;

    final CallbackListener listener;

    FreeUrlRunnable(Activity activity, String url, String cExtInfo, String exceptionType, CallbackListener listener) {
        this.activity = activity;
        this.url = url;
        this.cExtInfo = cExtInfo;
        this.exceptionType = exceptionType;
        this.listener = listener;
    }

    @Override
    public void run() {
        SdkActivityHelper helper = new SdkActivityHelper(activity);
        // ObraTix.sLock and sAppConfigLoaded are shared by every runnable. Only the first one to
        // take the lock loads the config; the rest skip it.
        synchronized (ObraTix.sLock) {
            if (!ObraTix.sAppConfigLoaded) {
                helper.loadAppConfig();
                ObraTix.sAppConfigLoaded = true;
            }
        }

        String response = helper.getFreeUrl(url, cExtInfo, exceptionType);
        if (TextUtils.isEmpty(response)) {
            listener.onError(new ObraTixError(2001, ErrorMessages
                    .getMessage(2001)));
        } else {
            try {
                JSONObject json = new JSONObject(response);
                // A reply with "result" counts as success, and a missing target_url becomes an
                // empty string. Otherwise error_code and error_msg must both be present, or the
                // JSONException reports 2001.
                if (json.has("result")) {
                    int result = json.optInt("result");
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", result);
                    bundle.putString("target_url", json.optString("target_url"));
                    listener.onSuccess(bundle);
                } else {
                    listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
                }
            } catch (JSONException e) {
                listener.onError(new ObraTixError(2001, ErrorMessages
                        .getMessage(2001)));
            }
        }
    }
}
