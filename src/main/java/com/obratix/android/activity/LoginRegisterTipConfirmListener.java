/*
 * Confirm handler for the tip shown after registration. When SdkApiConfig does not require
 * real-name verification, mode 0 refills and shows the login form and any other mode finishes with
 * success. Otherwise it opens the real-name submit step through showAuthSubmit.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.api.SdkApiConfig;

class LoginRegisterTipConfirmListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginRegisterTipConfirmListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    if (!SdkApiConfig.getInstance().isRealnameRequired())
    {
      if (outerActivity.loginMode == 0)
      {
        outerActivity.accountInput.setText(outerActivity.currentUsername);
        outerActivity.passwordInput.setText(outerActivity.currentPassword);
        outerActivity.showLoginPanel();
        return;
      }
      outerActivity.finishWithSuccess();
      return;
    }
    outerActivity.showAuthSubmit();
  }
}
