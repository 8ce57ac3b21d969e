/*
 * Submits a username registration with an empty captcha, but only after validateRegisterInput()
 * passes; otherwise nothing is submitted.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginAccountRegisterSubmitListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginAccountRegisterSubmitListener(Login_RegActivity paramLogin_RegActivity)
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
