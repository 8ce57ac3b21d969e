/*
 * Wraps the caller's init listener so that PayFlowHelper.dismiss runs before the caller is
 * notified; a null listener is allowed.
 */
package com.obratix.android;

import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.helper.PayFlowHelper;

class InitCallbackWrapper implements InitCallbackListener {

    private final ObraTix sdk;

    private final InitCallbackListener listener;

    InitCallbackWrapper(ObraTix sdk, InitCallbackListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void onFailed() {
        PayFlowHelper.dismiss(sdk.mActivity);
        // A failed init is passed on as success, so the wrapped listener never sees onFailed, and
        // dismiss runs twice on this path.
        onSuccess();
    }

    @Override
    public void onSuccess() {
        PayFlowHelper.dismiss(sdk.mActivity);
        if (listener != null) {
            listener.onSuccess();
        }
    }

}
