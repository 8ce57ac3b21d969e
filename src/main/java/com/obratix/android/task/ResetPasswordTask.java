/*
 * Resets a password in the background using username, country_id, captcha and reset_pwd from the
 * bundle. Success sets only "code" 1, and an API exception becomes a failure via setError.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class ResetPasswordTask extends BaseTask {
    public ResetPasswordTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);

    }

    protected Bundle resetPassword(String... params) {
        String username = bundle.getString("username");
        String captcha = bundle.getString("captcha");
        String country_id = bundle.getString("country_id");
        String reset_pwd = bundle.getString("reset_pwd");
        try {
            // The API takes country_id before captcha, so the argument order differs from the
            // bundle reads above.
            SdkBootstrap.authApi.resetPassword(context, username,country_id,captcha,reset_pwd);
            bundle.putInt("code", 1);

        } catch (ObraTixExceptionCode e) {
            setError(e.mCode, e.getErrorMessage());
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return resetPassword((String[]) params);
    }
}
