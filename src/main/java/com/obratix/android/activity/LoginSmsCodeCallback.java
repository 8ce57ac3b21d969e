/*
 * Handles the result of an SMS verification-code request. codeView records which input the request
 * was made for and decides which countdown timer starts on success. Success also toasts a fixed
 * text and posts handler message 1002 or 1004 depending on activity.panelState. Failure repeats
 * the -105 handling of account registration, and onFinish re-enables the buttons through
 * mainHandler.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.utils.ToastUtils;

class LoginSmsCodeCallback
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity activity;
  final TextView codeView;
  
  LoginSmsCodeCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext, TextView paramTextView)
  {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
    this.codeView = paramTextView;
  }
  
  @Override
  public void onFailed(Bundle paramBundle)
  {
    int i = paramBundle.getInt("e_code");
    String str = paramBundle.getString("message");
    if (i == -105)
    {
      // Unlike account registration, the captcha panel's visibility is not checked here; the flag
      // alone decides whether the message is toasted.
      if (this.activity.captchaShowing)
      {
        ToastUtils.showToast(this.activity.context, str);
        this.activity.captchaShowing = false;
      }
      Message message = new Message();
      message.what = 1001;
      this.activity.mainHandler.sendMessage(message);
      return;
    }
    ToastUtils.showToast(this.activity.context, str);
  }
  
  @Override
  public void onFinish()
  {
    super.onFinish();
    // The button changes are posted as LoginSmsButtonsEnabler, so they run on the handler's thread
    // rather than inline in this callback.
    this.activity.mainHandler.post(new LoginSmsButtonsEnabler(this));
  }
  
  @Override
  public void onSuccess(Bundle paramBundle)
  {
    ToastUtils.showToast(this.activity.context, "\u5df2\u53d1\u9001\u9a8c\u8bc1\u7801");
    // panelState 103 posts 1002, and states 1, 104 and 105 post 1004. Any other state posts
    // nothing but can still start a timer below.
    if (this.activity.panelState == 103)
    {
      Message message = new Message();
      message.what = 1002;
      this.activity.mainHandler.sendMessage(message);
    }
    if ((this.activity.panelState == 1) || (this.activity.panelState == 104) || (this.activity.panelState == 105))
    {
      Message message = new Message();
      message.what = 1004;
      this.activity.mainHandler.sendMessage(message);
    }
    // Views are compared by reference. smsTimer starts only for newAccountInput and
    // smsCountDownTimer only for recoverPhoneInput; any other view starts no timer.
    if (this.codeView == this.activity.newAccountInput) {
      this.activity.smsTimer.start();
    } else if (this.codeView == this.activity.recoverPhoneInput) {
      this.activity.smsCountDownTimer.start();
    }
  }
}
