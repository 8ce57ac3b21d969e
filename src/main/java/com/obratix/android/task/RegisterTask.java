/*
 * Registers an account from the username, country_id, nickname, captcha and password in the shared
 * bundle. The string returned by the auth API goes under "request" with "code" 1. An API exception
 * becomes a failure through setError.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class RegisterTask extends BaseTask {
    public RegisterTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);
    }

    /**
     * params is ignored, so callers must fill the bundle before executing the task.
     */
    protected Bundle register(String... params) {
        String username = bundle.getString("username");
        String area = bundle.getString("country_id");
        String nickname = bundle.getString("nickname");
        String captcha = bundle.getString("captcha");
        String password = bundle.getString("password");
        try {
            String request = SdkBootstrap.authApi.register(context, username, area, nickname, captcha, password);
            bundle.putInt("code", 1);
            bundle.putString("request", request);

        } catch (ObraTixExceptionCode e) {
            setError(e.mCode, e.getErrorMessage());
        }

        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return register((String[]) params);
    }
}
