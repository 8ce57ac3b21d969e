/*
 * Fetches an RSA auth object from the auth API in the background and stores it under "rsaauth"
 * with "code" 1. API errors keep their code via setError. HTTP or IO failures are logged and
 * reported as a network failure with error code 1.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class RsaAuthTask extends BaseTask {
    public RsaAuthTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);
    }

    protected Bundle fetchRsaAuth(String... params) {
        try {
            ObraTixAuth auth = SdkBootstrap.authApi.getRsaAuth(context);
            bundle.putInt("code", 1);
            bundle.putParcelable("rsaauth", auth);

        } catch (ObraTixExceptionCode e) {
            setError(e.mCode, e.getErrorMessage());
        } catch (HttpException | IOException e) {
            LogUtils.printExceptionStackTrace(e);
            setError(1, "请检查网络");
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchRsaAuth((String[]) params);
    }

}
