/*
 * Click handler that empties realNameInput on the login screen and changes nothing else on the
 * activity.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginClearRealNameListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginClearRealNameListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.realNameInput.setText("");
  }
}
