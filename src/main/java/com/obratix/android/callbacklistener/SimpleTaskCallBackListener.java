package com.obratix.android.callbacklistener;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;

// A task listener for the screens: shows the progress dialog while the task runs and toasts the failure message.
public class SimpleTaskCallBackListener extends TaskCallBackListener {

    public SimpleTaskCallBackListener(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
    }

    @Override
    public void onFailed(Bundle bundle) {
        ToastUtils.showToast(context, bundle.getString("message"));
    }

    @Override
    public void onFinish() {
        ProgressDialogUtils.dismissProgressDialog();
    }
}
