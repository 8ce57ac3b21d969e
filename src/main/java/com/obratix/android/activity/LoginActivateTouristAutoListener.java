/*
 * Click handler that calls submitAuthCode(2003), a different code from the other activation
 * listeners, only when validateActivationCode() returns true.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginActivateTouristAutoListener
  implements View.OnClickListener
{
  final Login_RegActivity activity;
  
  LoginActivateTouristAutoListener(Login_RegActivity paramLogin_RegActivity)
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
