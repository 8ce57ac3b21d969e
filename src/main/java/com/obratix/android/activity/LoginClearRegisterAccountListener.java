/*
 * Click handler that empties registerAccountInput on the login screen and changes nothing else on
 * the activity.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginClearRegisterAccountListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginClearRegisterAccountListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.registerAccountInput.setText("");
  }
}
