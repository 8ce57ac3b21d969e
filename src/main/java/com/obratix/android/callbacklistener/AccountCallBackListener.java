/*
 * Callback the game registers to learn that the current account is no longer valid.
 */
package com.obratix.android.callbacklistener;

public interface AccountCallBackListener {

    void onAccountInvalid();
}
