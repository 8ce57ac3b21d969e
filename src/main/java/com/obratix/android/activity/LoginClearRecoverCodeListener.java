/*
 * Click handler that empties recoverCodeInput on the login screen and changes nothing else on the
 * activity.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginClearRecoverCodeListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginClearRecoverCodeListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.recoverCodeInput.setText("");
  }
}
