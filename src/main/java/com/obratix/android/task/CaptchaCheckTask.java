/*
 * Resets a password with an SMS captcha in the background, passing username, country_id, captcha
 * and password from the shared bundle to the auth API. On success the API's boolean goes under
 * "result" with "code" 1. An API exception becomes a failure through setError.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class CaptchaCheckTask extends BaseTask {

    public CaptchaCheckTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);
    }

    /**
     * params is unused; every input comes from the bundle given at construction.
     */
    protected Bundle checkCaptcha(String... params) {
        String account = bundle.getString("username");
        String area = bundle.getString("country_id");
        String captcha = bundle.getString("captcha");
        String password = bundle.getString("password");
        try {
            boolean result = SdkBootstrap.authApi.resetPasswordBySms(context, account, area, captcha, password);
            bundle.putInt("code", 1);
            bundle.putBoolean("result", result);

        } catch (ObraTixExceptionCode e) {
            setError(e.mCode, e.getErrorMessage());
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return checkCaptcha((String[]) params);
    }
}
