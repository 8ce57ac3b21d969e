/*
 * Login button handler. After validateLoginInput passes, it looks up the cleaned account in
 * needCaptchaByAccount. A value of "1" routes to the web captcha; any other or missing value
 * submits with a null captcha.
 */
package com.obratix.android.activity;

import android.text.TextUtils;
import android.view.View;

class LoginSubmitListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginSubmitListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    if (outerActivity.validateLoginInput())
    {
      // Newlines are stripped and whitespace trimmed, so " user1\n" matches the key "user1".
      String account = outerActivity.accountInput.getText().toString().replace("\n", "").trim();
      if (TextUtils.equals("1", (CharSequence)outerActivity.needCaptchaByAccount.get(account)))
      {
        outerActivity.startWebCaptcha(false);
        return;
      }
      outerActivity.submitCaptcha(null);
    }
  }
}
