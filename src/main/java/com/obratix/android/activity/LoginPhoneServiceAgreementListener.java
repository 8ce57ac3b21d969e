/*
 * Click handler that asks the login/register activity to show its service agreement, passing the
 * type key "type_service".
 */
package com.obratix.android.activity;

import android.view.View;

class LoginPhoneServiceAgreementListener
  implements View.OnClickListener
{
  final Login_RegActivity activity;
  
  LoginPhoneServiceAgreementListener(Login_RegActivity paramLogin_RegActivity)
  {
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.showAgreement("type_service");
  }
}
