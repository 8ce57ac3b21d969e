/*
 * Click handler that shows the activity's countryPopup and changes no other state on the login
 * screen.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginCountryAreaClickListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginCountryAreaClickListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.countryPopup.show();
  }
}
