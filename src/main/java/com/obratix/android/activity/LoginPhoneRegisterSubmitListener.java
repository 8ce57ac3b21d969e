/*
 * Click handler for the phone register button. submitPhoneRegister runs only when
 * ViewUtils.checkRegisterInput accepts the phone, SMS code and password fields together with the
 * agreement checkbox state.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.ViewUtils;

class LoginPhoneRegisterSubmitListener implements View.OnClickListener {
   final Login_RegActivity activity;

   LoginPhoneRegisterSubmitListener(Login_RegActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if(ViewUtils.checkRegisterInput(this.activity.context, this.activity.newAccountInput, this.activity.smsCodeInput, this.activity.newPasswordInput, this.activity.agreeLayout.isChecked())) {
         this.activity.submitPhoneRegister();
      }

   }
}
