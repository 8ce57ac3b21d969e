package com.obratix.android.activity;

import android.view.View;

class Login_RegActivity$48
  implements View.OnClickListener
{
  final Login_RegActivity activity;
  
  Login_RegActivity$48(Login_RegActivity paramLogin_RegActivity)
  {
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (!this.activity.validateActivationCode()) {
      return;
    }
    this.activity.submitAuthCode(2003);
  }
}
