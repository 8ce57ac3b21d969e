/*
 * Builds and shows the no-network alert. ObraTix.showNetworkErrorDialog posts it to a Handler on
 * the activity's main looper, so it is created on the UI thread.
 */
package com.obratix.android;

import android.app.AlertDialog;

import com.obratix.android.callbacklistener.CallbackListener;

class NetworkErrorDialog implements Runnable {

    private final ObraTix sdk;

    /**
     * Package-private so the OK and cancel listeners can report to it.
     */
    final CallbackListener listener;

    NetworkErrorDialog(ObraTix sdk, CallbackListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(sdk.mActivity);
        builder.setTitle("提示");
        builder.setMessage("网络未连接，请先连接到互联网");
        builder.setPositiveButton("确定", new NetworkDialogOkListener(this));
        builder.setOnCancelListener(new NetworkDialogCancelListener(this));
        builder.show();
    }

}
