package com.obratix.android.activity;

import android.view.View;

class Login_RegActivity$23
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  Login_RegActivity$23(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    if (outerActivity.validateRegisterInput()) {
      outerActivity.submitUsernameRegister("");
    }
  }
}
