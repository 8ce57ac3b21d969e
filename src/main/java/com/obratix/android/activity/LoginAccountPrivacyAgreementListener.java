/*
 * Click handler that opens the privacy agreement by passing "type_privacy" to
 * Login_RegActivity.showAgreement, with no other state change.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginAccountPrivacyAgreementListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginAccountPrivacyAgreementListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.showAgreement("type_privacy");
  }
}
