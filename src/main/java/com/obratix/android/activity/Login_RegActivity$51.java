package com.obratix.android.activity;

import android.view.View;

class Login_RegActivity$51
  implements View.OnClickListener
{
  final Login_RegActivity activity;
  
  Login_RegActivity$51(Login_RegActivity paramLogin_RegActivity)
  {
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.checkAuthCode(2002);
  }
}
