/*
 * Focus handler: losing focus hides clearNewAccountButton and clearSmsCodeButton with GONE (8),
 * and gaining focus smoothly scrolls loginScrollView to y = 200 px.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginPhonePasswordFocusListener
  implements View.OnFocusChangeListener
{
  final Login_RegActivity outerActivity;
  
  LoginPhonePasswordFocusListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onFocusChange(View paramView, boolean paramBoolean)
  {
    if (!paramBoolean)
    {
      outerActivity.clearNewAccountButton.setVisibility(8);
      outerActivity.clearSmsCodeButton.setVisibility(8);
      return;
    }
    outerActivity.loginScrollView.smoothScrollTo(0, 200);
  }
}
