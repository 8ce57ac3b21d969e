/*
 * Hides the content panel with View.INVISIBLE (value 4) and opens WebActivity on the account
 * security URL with an empty title.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.api.SdkApiConfig;

class LoginForgetPasswordListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginForgetPasswordListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.contentPanel.setVisibility(4);
    WebActivity.goWebActivity(outerActivity, SdkApiConfig.getInstance().getAccountSecurityUrl(), "", 0);
  }
}
