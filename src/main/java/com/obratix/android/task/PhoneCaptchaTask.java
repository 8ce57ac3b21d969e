/*
 * Background task that asks the auth API to send an SMS captcha. It reads its inputs from the
 * task's bundle and writes the outcome back into that same bundle.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class PhoneCaptchaTask extends BaseTask {

    public PhoneCaptchaTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);
    }

    /**
     * The varargs params are not read; every input comes from the bundle. On success it writes
     * code 1 and the API's boolean result. On ObraTixExceptionCode it records the error through
     * setError instead. In both cases it returns the same bundle instance it read from.
     */
    protected Bundle requestPhoneCaptcha(String... params) {
        String account = bundle.getString("username");
        String areaId = bundle.getString("country_id");
        String captcha = bundle.getString("captcha");
        String accessKey = bundle.getString("access_key");
        String cpt = bundle.getString("cpt");
        try {

            boolean result = SdkBootstrap.authApi.sendSmsCaptcha(context, account, areaId, captcha, accessKey, cpt);
            bundle.putInt("code", 1);
            bundle.putBoolean("result", result);

        } catch (ObraTixExceptionCode e) {
            setError(e.mCode, e.getErrorMessage());
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestPhoneCaptcha((String[]) params);
    }
}
