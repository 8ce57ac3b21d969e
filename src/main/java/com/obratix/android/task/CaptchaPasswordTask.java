package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class CaptchaPasswordTask extends BaseTask {
    public CaptchaPasswordTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);

    }

    protected Bundle requestResult(String... params) {
        String account = bundle.getString("username");
        String cpt = bundle.getString("captcha");
        String scene = bundle.getString("password");

        try {
            String result = SdkBootstrap.authApi.registerByUsername(context, account, cpt, scene);
            bundle.putInt("code", 1);

            bundle.putString("result", result);

        } catch (ObraTixExceptionCode e) {
            setError(e.mCode, e.getErrorMessage());
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestResult((String[]) params);
    }
}
