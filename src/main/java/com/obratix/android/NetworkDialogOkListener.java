/*
 * Turns a press on the network-error dialog's positive button into onError with code 2002, the
 * same outcome as cancelling it.
 */
package com.obratix.android;

import android.content.DialogInterface;

import com.obratix.android.callbacklistener.ObraTixError;

class NetworkDialogOkListener implements DialogInterface.OnClickListener {

    private final NetworkErrorDialog parent;

    NetworkDialogOkListener(NetworkErrorDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.listener.onError(new ObraTixError(2002, ErrorMessages
                .getMessage(2002)));
    }

}
