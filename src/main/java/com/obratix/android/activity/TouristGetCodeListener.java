/*
 * Get-code handler on the tourist activity. When ViewUtils.checkPhoneInput accepts the account
 * field, it requests an SMS code with an empty captcha and disables the button;
 * TouristSendCodeTask re-enables getCodeButton when it finishes.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.ViewUtils;

class TouristGetCodeListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristGetCodeListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      if (ViewUtils.checkPhoneInput(this.activity.context, this.activity.accountInput)) {
         this.activity.sendVerifyCode(this.activity.accountInput, "", "");
         this.activity.getCodeButton.setClickable(false);
      }

   }
}
