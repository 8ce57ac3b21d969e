/*
 * Click handler for the captcha step of phone registration. It reads the captcha field and stops
 * with a toast when the field is empty; otherwise it submits an SMS bind for the new-account phone
 * field with the captcha.
 */
package com.obratix.android.activity;

import android.text.TextUtils;
import android.view.View;

import com.obratix.android.utils.ToastUtils;

import java.util.Locale;

class LoginPhoneRegisterCaptchaListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginPhoneRegisterCaptchaListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    String captcha = outerActivity.captchaInput.getText().toString();
    if (TextUtils.isEmpty(captcha))
    {
      ToastUtils.showToast(outerActivity.context, "");
      return;
    }
    // Upper-casing uses the default locale, so a typed "ab3x" is sent as "AB3X".
    captcha = captcha.toUpperCase(Locale.getDefault());
    outerActivity.submitSmsBind(outerActivity.newAccountInput, captcha, "");
  }
}
