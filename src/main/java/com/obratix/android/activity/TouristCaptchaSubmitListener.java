/*
 * Captcha submit handler on the tourist activity. An empty field stops with a toast asking for the
 * code. Otherwise the captcha is upper-cased, a progress dialog is shown, and sendVerifyCode is
 * called for the account field with the captcha as its third argument.
 */
package com.obratix.android.activity;

import android.text.TextUtils;
import android.view.View;

import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;

import java.util.Locale;

class TouristCaptchaSubmitListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristCaptchaSubmitListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      String var2 = this.activity.captchaInput.getText().toString();
      if (TextUtils.isEmpty(var2)) {
         ToastUtils.showToast(this.activity.context, "请输入验证码");
      } else {
         // The default locale is used, e.g. "x9ab" is sent as "X9AB".
         String var3 = var2.toUpperCase(Locale.getDefault());
         ProgressDialogUtils.showProgressDialog(this.activity.context, null, "数据发送中，请稍候...", true, false);
         this.activity.sendVerifyCode(this.activity.accountInput, "", var3);
      }

   }
}
