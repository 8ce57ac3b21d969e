/*
 * Runnable that toasts a fixed message through the task's activity context; requestAuth builds it
 * off the UI thread and passes it to runOnUiThread.
 */
package com.obratix.android.activity;

import com.obratix.android.utils.ToastUtils;

class LoginTouristErrorToast implements Runnable {
  final LoginTouristLoginTask task;
  final String message;
  
  LoginTouristErrorToast(LoginTouristLoginTask paramTask, String paramString) {
    this.task = paramTask;
    this.message = paramString;
  }
  
  @Override
  public void run() {
    ToastUtils.showToast(this.task.activity.context, this.message);
  }
}
