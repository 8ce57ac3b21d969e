/*
 * Registers an account from the username, captcha and password in the shared bundle. The string
 * returned by registerByUsername goes under "result" with "code" 1, and an API exception becomes a
 * failure through setError.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class UsernameRegisterTask extends BaseTask {
    public UsernameRegisterTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);

    }

    /**
     * Same contract as RegisterTask but without area or nickname; params is ignored.
     */
    protected Bundle register(String... params) {
        String account = bundle.getString("username");
        String captcha = bundle.getString("captcha");
        String password = bundle.getString("password");

        try {
            String result = SdkBootstrap.authApi.registerByUsername(context, account, captcha, password);
            bundle.putInt("code", 1);

            bundle.putString("result", result);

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
