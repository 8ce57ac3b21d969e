/*
 * Logs in with the access_token and activation values from the bundle and stores the returned
 * ObraTixAuth under "auth" with "code" 1. Unlike LoginTask there is no cached-account fallback:
 * any API exception is logged and reported through setError.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.LogUtils;

public class TokenLoginTask extends BaseTask {

    public TokenLoginTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);
    }

    protected Bundle loginWithToken(String... params) {
        String accessToken = bundle.getString("access_token");
        String activation = bundle.getString("activation");
        try {
            ObraTixAuth auth = SdkBootstrap.authApi.loginByToken(context, accessToken, activation);
            bundle.putInt("code", 1);
            bundle.putParcelable("auth", auth);
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            // Appending "" stores the text "null" when the exception has no message.
            setError(e.mCode, e.getErrorMessage() + "");
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loginWithToken((String[]) params);
    }

}
