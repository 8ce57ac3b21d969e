/*
 * Click handler that starts the activity's authorization flow directly, with no input checks of
 * its own.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginOneClickAuthorizeListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginOneClickAuthorizeListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.startBiliAuthorize();
  }
}
