/*
 * Stores the success Bundle or either kind of error; the fields are volatile so the polling test
 * thread sees callbacks made on other threads.
 */
package com.obratix.demo;

import android.os.Bundle;

import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;

// The game's CallbackListener in the tests: keeps what the SDK answered.
class Result implements CallbackListener {
    volatile Bundle bundle;
    volatile ObraTixError error;

    @Override
    public void onSuccess(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void onFailed(ObraTixError error) {
        this.error = error;
    }

    @Override
    public void onError(ObraTixError error) {
        this.error = error;
    }
}
