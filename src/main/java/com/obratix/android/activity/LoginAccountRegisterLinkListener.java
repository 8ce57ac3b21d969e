/*
 * Click handler that switches the login screen to account registration by calling
 * showAccountRegister() on Login_RegActivity.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginAccountRegisterLinkListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginAccountRegisterLinkListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.showAccountRegister();
  }
}
