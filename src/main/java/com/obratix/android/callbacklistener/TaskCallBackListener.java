package com.obratix.android.callbacklistener;

import android.content.Context;
import android.os.Bundle;

// Listener of a task.BaseTask: onStart before the work, then onSuccess or onFailed with the task's bundle, then onFinish.
public abstract class TaskCallBackListener {

    protected Context context;

    public TaskCallBackListener(Context context) {
        this.context = context;
    }

    public void onStart() {
    }

    public void onSuccess(Bundle bundle) {
    }

    public void onFailed(Bundle bundle) {
    }

    public void onFinish() {
    }
}
