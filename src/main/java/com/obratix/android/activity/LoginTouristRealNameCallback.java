/*
 * Handles a tourist's real-name submission. Failure toasts the server message. Success clears the
 * name and ID inputs and shows the real-name success view, with nothing saved locally, unlike the
 * logged-in user version.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.utils.ToastUtils;

class LoginTouristRealNameCallback
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity activity;
  
  LoginTouristRealNameCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext)
  {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onFailed(Bundle paramBundle)
  {
    String message = paramBundle.getString("message");
    ToastUtils.showToast(this.activity.context, message);
  }
  
  @Override
  public void onSuccess(Bundle paramBundle)
  {
    this.activity.realNameInput.setText("");
    this.activity.idNumberInput.setText("");
    this.activity.showRealNameSuccess();
  }
}
