/*
 * Calls bindAccount in doInBackground with five values read from the task bundle, and returns that
 * same bundle whether or not the call succeeds.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.LogUtils;

// A guest becomes a phone account: bind.account with the guest's token and the SMS code.
public class TouristBindTask extends BaseTask {

    public TouristBindTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            SdkBootstrap.authApi.bindAccount(context, bundle.getString("username"), bundle.getString("country_id"),
                    bundle.getString("password"), bundle.getString("access_key"), bundle.getString("captcha"));
            // Reached only when bindAccount returns without throwing, so code 1 is present only on
            // success.
            bundle.putInt("code", 1);
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            // Appending "" turns a null message into the text "null" rather than passing null to
            // setError.
            setError(e.mCode, e.getErrorMessage() + "");
        }
        return bundle;
    }
}
