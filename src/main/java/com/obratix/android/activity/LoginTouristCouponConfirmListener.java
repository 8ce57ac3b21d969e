/*
 * Confirm handler that calls checkAuthCode on the login/register activity with the fixed code
 * 2002.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginTouristCouponConfirmListener
  implements View.OnClickListener
{
  final Login_RegActivity activity;
  
  LoginTouristCouponConfirmListener(Login_RegActivity paramLogin_RegActivity)
  {
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.checkAuthCode(2002);
  }
}
