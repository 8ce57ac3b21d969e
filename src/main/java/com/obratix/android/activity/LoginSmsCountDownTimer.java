/*
 * Countdown that drives the SMS send button. Each tick shows the remaining whole seconds and
 * disables the button, and onFinish makes it clickable again.
 */
package com.obratix.android.activity;

import com.obratix.android.utils.ViewUtils;

class LoginSmsCountDownTimer
  extends ViewUtils.BaseCountDownTimer
{
  final Login_RegActivity outerActivity;
  
  LoginSmsCountDownTimer(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onFinish()
  {
    // Both callbacks do nothing while smsSendButton is null.
    if (outerActivity.smsSendButton != null)
    {
      outerActivity.smsSendButton.setClickable(true);
      outerActivity.smsSendButton.setText("");
    }
  }
  
  public void onTick(long paramLong)
  {
    if (outerActivity.smsSendButton != null)
    {
      // Integer division truncates, e.g. 59800 ms remaining shows "59".
      outerActivity.smsSendButton.setText("" + paramLong / 1000L);
      outerActivity.smsSendButton.setClickable(false);
    }
  }
}
