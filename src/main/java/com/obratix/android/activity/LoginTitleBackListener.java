/*
 * Click handler on the title bar that forwards to the activity's onBackPressed.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginTitleBackListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginTitleBackListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.onBackPressed();
  }
}
