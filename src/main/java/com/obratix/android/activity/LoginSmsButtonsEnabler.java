/*
 * A Runnable that LoginSmsCodeCallback posts when an SMS-code request finishes. It makes both the
 * send button and the get-code button clickable again.
 */
package com.obratix.android.activity;

class LoginSmsButtonsEnabler
  implements Runnable
{
  final LoginSmsCodeCallback callback;
  
  LoginSmsButtonsEnabler(LoginSmsCodeCallback param56)
  {
    this.callback = param56;
  }
  
  @Override
  public void run()
  {
    this.callback.activity.smsSendButton.setClickable(true);
    this.callback.activity.getCodeButton.setClickable(true);
  }
}
