/*
 * Turns a cancelled network-error dialog into onError with code 2002 on the listener of the
 * NetworkErrorDialog that created it.
 */
package com.obratix.android;

import android.content.DialogInterface;

import com.obratix.android.callbacklistener.ObraTixError;

class NetworkDialogCancelListener implements DialogInterface.OnCancelListener {

    private final NetworkErrorDialog parent;

    NetworkDialogCancelListener(NetworkErrorDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.listener.onError(new ObraTixError(2002, ErrorMessages
                .getMessage(2002)));
    }

}
