/*
 * Callback passed to the exit call, with a single onExit notification.
 */
package com.obratix.android.callbacklistener;

public interface ExitCallbackListener {

    void onExit();
}
