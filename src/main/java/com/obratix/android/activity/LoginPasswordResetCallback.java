/*
 * When a password-reset request reports a true "result", returns the activity to the login panel
 * and shows a fixed toast. A false or absent result does nothing here, and failures go to the base
 * SimpleTaskCallBackListener because onFailed is not overridden.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.utils.ToastUtils;

class LoginPasswordResetCallback
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity activity;
  
  LoginPasswordResetCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext)
  {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onSuccess(Bundle paramBundle)
  {
    if (paramBundle.getBoolean("result"))
    {
      this.activity.showLoginPanel();
      ToastUtils.showToast(this.activity.context, "\u4fee\u6539\u6210\u529f");
    }
  }
}
