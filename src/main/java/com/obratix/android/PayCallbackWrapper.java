/*
 * Adapts a PayThread's OrderCallbackListener to the CallbackListener that the network-error dialog
 * expects, adding the order's outTradeNo to each error. The dialog's buttons report only through
 * onError.
 */
package com.obratix.android;

import android.os.Bundle;

import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;

class PayCallbackWrapper implements CallbackListener {

    private final PayThread payThread;

    PayCallbackWrapper(PayThread payThread) {
        this.payThread = payThread;
    }

    @Override
    public void onError(ObraTixError obraTixError) {
        payThread.listener.onError(payThread.outTradeNo, obraTixError);
    }

    @Override
    public void onFailed(ObraTixError obraTixError) {
        payThread.listener.onFailed(payThread.outTradeNo, obraTixError);
    }

    @Override
    public void onSuccess(Bundle bundle) {

    }

}
