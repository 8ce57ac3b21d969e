/*
 * Routes a successful task result by the action code fixed at construction; codes other than 2001
 * and 2002 are ignored.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;

class LoginAuthCheckCallback extends SimpleTaskCallBackListener {
  final Login_RegActivity activity;
  final int actionCode;
  
  LoginAuthCheckCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext, int paramInt) {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
    this.actionCode = paramInt;
  }
  
  @Override
  public void onSuccess(Bundle paramBundle) {
    int i = this.actionCode;
    // For 2001 with no loginResultJson stored, onUserLoginResult runs instead; only when that JSON
    // exists does the next branch finish the activity with it.
    if (i == 2001 && this.activity.loginResultJson == null) { // an account's coupon notice: its login result
      this.activity.onUserLoginResult();
      return;
    }
    if (i == 2001) {
      this.activity.finishWithJson(this.activity.loginResultJson);
      return;
    } 
    if (i == 2002)
      this.activity.finishAndNotify(); 
  }
}
