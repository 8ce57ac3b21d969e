/*
 * Focus listener that hides both clear buttons of the recover form, for phone and code, when the
 * watched view loses focus; 8 is View.GONE. Gaining focus changes nothing.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginRecoverPasswordFocusListener
  implements View.OnFocusChangeListener
{
  final Login_RegActivity outerActivity;
  
  LoginRecoverPasswordFocusListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onFocusChange(View paramView, boolean paramBoolean)
  {
    if (!paramBoolean)
    {
      outerActivity.recoverPhoneClear.setVisibility(8);
      outerActivity.recoverCodeClear.setVisibility(8);
    }
  }
}
