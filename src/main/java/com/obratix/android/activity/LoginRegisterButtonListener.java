/*
 * Click handler that returns the login/register activity to its register panel through
 * returnToRegisterPanel.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginRegisterButtonListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginRegisterButtonListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.returnToRegisterPanel();
  }
}
