/*
 * Click handler that empties idNumberInput on the login screen and changes nothing else on the
 * activity.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginClearIdNumberListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginClearIdNumberListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.idNumberInput.setText("");
  }
}
