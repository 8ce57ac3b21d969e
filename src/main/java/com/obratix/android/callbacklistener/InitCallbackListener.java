/*
 * Callback for SDK initialisation, which reports either onSuccess or onFailed.
 */
package com.obratix.android.callbacklistener;

public interface InitCallbackListener {

    void onSuccess();

    void onFailed();
}
