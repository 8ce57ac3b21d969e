/*
 * Click handler that empties recoverPhoneInput on the login screen and changes nothing else on the
 * activity.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginClearRecoverPhoneListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginClearRecoverPhoneListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.recoverPhoneInput.setText("");
  }
}
