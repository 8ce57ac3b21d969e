/*
 * Loads a new captcha into the activity's captchaImage view. It overrides click() from
 * ViewUtils.ThrottledClickListener rather than onClick().
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.ViewUtils;

class LoginCaptchaRefreshListener
  extends ViewUtils.ThrottledClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginCaptchaRefreshListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void click(View paramView)
  {
    outerActivity.doGetCaptcha(outerActivity.captchaImage);
  }
}
