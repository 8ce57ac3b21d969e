/*
 * Tourist login button handler; it starts tourist login with an empty code, while
 * LoginTouristCaptchaListener passes the typed captcha instead.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginTouristButtonListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginTouristButtonListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.startTouristLogin("");
  }
}
