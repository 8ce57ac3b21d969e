package com.obratix.android;

import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.helper.LoadingHelper;

class InitCallbackWrapper implements InitCallbackListener {

    private final ObraTix sdk;

    private final InitCallbackListener listener;

    InitCallbackWrapper(ObraTix sdk, InitCallbackListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void onFailed() {
        LoadingHelper.dismiss(sdk.mActivity);
        onSuccess();
    }

    @Override
    public void onSuccess() {
        LoadingHelper.dismiss(sdk.mActivity);
        if (listener != null) {
            listener.onSuccess();
        }
    }

}
