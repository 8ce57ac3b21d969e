/*
 * Click handler that starts account binding by calling openAccountBind(1); the phone listener
 * passes 2 instead.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginBindMailListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginBindMailListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.openAccountBind(1);
  }
}
