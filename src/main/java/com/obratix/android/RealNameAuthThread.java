/*
 * Real-name check query: passes the JSON from SdkActivityHelper.isRealNameAuth() to
 * HelperQueryThread, which turns it into the listener's success, failure or error callback.
 */
package com.obratix.android;

import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.helper.SdkActivityHelper;

class RealNameAuthThread extends HelperQueryThread {

    RealNameAuthThread(ObraTix sdk, CallbackListener listener) {
        super(sdk, listener);
    }

    @Override
    String query(SdkActivityHelper helper) {
        return helper.isRealNameAuth();
    }

}
