package com.obratix.android.activity;

import android.view.View;

class Login_RegActivity$37
  implements View.OnFocusChangeListener
{
  final Login_RegActivity outerActivity;
  
  Login_RegActivity$37(Login_RegActivity paramLogin_RegActivity)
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
