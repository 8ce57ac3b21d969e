/*
 * Submits a real-name check of uid, real_name and id_card in the background, and success sets only
 * "code" 1. On an API exception it also copies limit_alert_message from the error config for the
 * caller to show. It then records the failure via setError.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.LogUtils;

public class RealNameTask extends BaseTask {
    /**
     * Stays empty unless the error config supplies a message, and is written to the bundle only on
     * the failure path.
     */
    String limitAlertMessage="";
    public RealNameTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);

    }

    protected Bundle verifyRealName(String... params) {
        String uid = bundle.getString("uid");
        String real_name = bundle.getString("real_name");
        String id_card = bundle.getString("id_card");
        try {
            SdkBootstrap.authApi.verifyRealName(context, uid,real_name,id_card);
            bundle.putInt("code", 1);

        } catch (ObraTixExceptionCode e) {
            if(e.newConfig!=null){
                try {
                    // Read inside a try so a missing entry keeps the empty default.
                    limitAlertMessage = e.newConfig.getString("limit_alert_message");
                }catch(Throwable t){}
            }
            bundle.putString("limit_alert_message",limitAlertMessage);
            LogUtils.printExceptionStackTrace(e);
            setError(e.mCode,e.getErrorMessage() + "");
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return verifyRealName((String[]) params);
    }
}
