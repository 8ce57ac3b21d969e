/*
 * Click handler that starts account binding by calling openAccountBind(2); the mail listener
 * passes 1 instead.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginBindPhoneListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginBindPhoneListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.openAccountBind(2);
  }
}
