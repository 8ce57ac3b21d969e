/*
 * Submits a password reset only after ViewUtils.checkRegisterInput accepts the recovery phone,
 * code and password inputs; otherwise nothing is submitted.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.ViewUtils;

class LoginPasswordResetSubmitListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginPasswordResetSubmitListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    if (ViewUtils.checkRegisterInput(outerActivity.context, outerActivity.recoverPhoneInput, outerActivity.recoverCodeInput, outerActivity.recoverPasswordInput, true)) {
      outerActivity.submitPasswordReset();
    }
  }
}
