/*
 * Result callback for HttpRequester calls: onSuccess receives the response as a string, onError
 * the failure cause.
 */
package com.android.data.sdk.api;

public interface ResponseCallback {

    void onSuccess(String response);

    void onError(Throwable t);
}
