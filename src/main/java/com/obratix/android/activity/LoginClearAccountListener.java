/*
 * Click handler that empties accountInput on the login screen and changes nothing else on the
 * activity.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginClearAccountListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginClearAccountListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.accountInput.setText("");
  }
}
