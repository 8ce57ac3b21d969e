/*
 * Callback with no arguments, called when a config request has ended, whether it succeeded or
 * failed.
 */
package com.android.data.sdk.api;

public interface CompleteCallback {
    void onFinish();
}
