/*
 * Click handler that calls submitAuthCode(2002) only when validateActivationCode() returns true;
 * on false it returns without submitting.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginActivateTouristListener
  implements View.OnClickListener
{
  final Login_RegActivity activity;
  
  LoginActivateTouristListener(Login_RegActivity paramLogin_RegActivity)
  {
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (!this.activity.validateActivationCode()) {
      return;
    }
    this.activity.submitAuthCode(2002);
  }
}
