/*
 * Runnable that, when run, calls showLoginPanel on the activity reached through the given task.
 */
package com.obratix.android.activity;

class LoginShowPanelAction implements Runnable {
  final LoginBiliAuthorizeTask task;
  
  LoginShowPanelAction(LoginBiliAuthorizeTask paramTask) {
    this.task = paramTask;
  }
  
  @Override
  public void run() {
    this.task.activity.showLoginPanel();
  }
}
