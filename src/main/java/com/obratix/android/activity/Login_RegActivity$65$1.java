package com.obratix.android.activity;

import com.obratix.android.utils.ToastUtils;

class Login_RegActivity$65$1 implements Runnable {
  final Login_RegActivity$65 task;
  final String message;
  
  Login_RegActivity$65$1(Login_RegActivity$65 paramTask, String paramString) {
    this.task = paramTask;
    this.message = paramString;
  }
  
  @Override
  public void run() {
    ToastUtils.showToast(this.task.activity.context, this.message);
  }
}
