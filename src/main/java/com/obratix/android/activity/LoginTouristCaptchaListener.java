/*
 * Captcha handler for tourist login. An empty field stops with a toast; otherwise the code is
 * upper-cased and passed to startTouristLogin.
 */
package com.obratix.android.activity;

import android.text.TextUtils;
import android.view.View;

import com.obratix.android.utils.ToastUtils;

import java.util.Locale;

class LoginTouristCaptchaListener
  implements View.OnClickListener
{
  final Login_RegActivity activity;
  
  LoginTouristCaptchaListener(Login_RegActivity paramLogin_RegActivity)
  {
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    String code = this.activity.captchaInput.getText().toString();
    if (TextUtils.isEmpty(code))
    {
      ToastUtils.showToast(this.activity.context, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
      return;
    }
    // The default locale is used, so "k7pq" becomes "K7PQ" before it is sent.
    code = code.toUpperCase(Locale.getDefault());
    this.activity.startTouristLogin(code);
  }
}
