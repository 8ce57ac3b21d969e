/*
 * Asks the auth API to fetch region data in the background; the task reports only success ("code"
 * 1) or failure and stores nothing else in the bundle.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class RegionTask extends BaseTask {
    public RegionTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);

    }

    protected Bundle fetchRegion(String... objects) {
        try {
            SdkBootstrap.authApi.fetchRegion(context);
            bundle.putInt("code", 1);

        } catch (ObraTixExceptionCode e) {
            // The prefix marks the message as a region-loading failure when the caller shows it.
            setError(e.mCode, "获取地区失败:" + e.getErrorMessage());
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchRegion((String[]) params);
    }
}
