package com.obratix.android.activity;

class Login_RegActivity$66$1 implements Runnable {
  final Login_RegActivity$66 task;
  
  Login_RegActivity$66$1(Login_RegActivity$66 paramTask) {
    this.task = paramTask;
  }
  
  @Override
  public void run() {
    this.task.activity.showLoginPanel();
  }
}
