package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.ViewUtils;

class Login_RegActivity$40
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  Login_RegActivity$40(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    if (ViewUtils.checkRegisterInput(outerActivity.context, outerActivity.recoverPhoneInput, outerActivity.recoverCodeInput, outerActivity.recoverPasswordInput, true)) {
      outerActivity.submitRegister();
    }
  }
}
