/*
 * Click handler that asks the login/register activity to show its privacy agreement, passing the
 * type key "type_privacy".
 */
package com.obratix.android.activity;

import android.view.View;

class LoginPhonePrivacyAgreementListener
  implements View.OnClickListener
{
  final Login_RegActivity activity;
  
  LoginPhonePrivacyAgreementListener(Login_RegActivity paramLogin_RegActivity)
  {
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.showAgreement("type_privacy");
  }
}
