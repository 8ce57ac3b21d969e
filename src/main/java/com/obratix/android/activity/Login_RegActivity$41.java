package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.ViewUtils;

class Login_RegActivity$41
  extends ViewUtils.ThrottledClickListener
{
  final Login_RegActivity outerActivity;
  
  Login_RegActivity$41(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void click(View paramView)
  {
    outerActivity.doGetCaptcha(outerActivity.captchaImage);
  }
}
