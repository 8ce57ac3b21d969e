package com.obratix.android.activity;

class Login_RegActivity$56$1
  implements Runnable
{
  final Login_RegActivity$56 callback;
  
  Login_RegActivity$56$1(Login_RegActivity$56 param56)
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
