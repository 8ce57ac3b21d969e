/*
 * Fetches a captcha of the requested "type" in the background and stores the returned CaptchaInfo
 * under "captchResult" with "code" 1. An API exception is recorded through setError instead.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchaInfo;

public class CaptchaTask extends BaseTask {

    public CaptchaTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);

    }

    protected Bundle fetchCaptcha(String... params) {
        try {
            // A bundle without "type" yields 0 here, and that 0 is still sent to getCaptcha.
            int type = bundle.getInt("type");
            CaptchaInfo result = SdkBootstrap.authApi.getCaptcha(context, type);
            bundle.putInt("code", 1);
            bundle.putParcelable("captchResult", result);

        } catch (ObraTixExceptionCode e) {
            setError(e.mCode,e.getErrorMessage());
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchCaptcha((String[]) params);
    }
}
