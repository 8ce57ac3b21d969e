/*
 * Click handler for the real-name form. After ViewUtils.checkRealNameInput accepts the name and ID
 * fields, it sends the tourist variant when loginAuthStatus is 3 and the user variant for any
 * other status.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.ViewUtils;

class LoginRealNameSubmitListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginRealNameSubmitListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    if (!ViewUtils.checkRealNameInput(outerActivity.context, outerActivity.realNameInput, outerActivity.idNumberInput)) {
      return;
    }
    if (outerActivity.loginAuthStatus == 3)
    {
      outerActivity.submitTouristRealName();
      return;
    }
    outerActivity.submitUserRealName();
  }
}
