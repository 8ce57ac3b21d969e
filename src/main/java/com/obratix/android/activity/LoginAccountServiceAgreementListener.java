/*
 * Click handler that opens the service agreement by passing "type_service" to
 * Login_RegActivity.showAgreement, with no other state change.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginAccountServiceAgreementListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginAccountServiceAgreementListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    outerActivity.showAgreement("type_service");
  }
}
