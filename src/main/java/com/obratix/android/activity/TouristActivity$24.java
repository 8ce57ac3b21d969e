package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.ViewUtils;

class TouristActivity$24 implements View.OnClickListener {
   final TouristActivity activity;

   TouristActivity$24(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      if (ViewUtils.checkPhoneInput(this.activity.context, this.activity.accountInput)) {
         this.activity.sendVerifyCode(this.activity.accountInput, "", "");
         this.activity.getCodeButton.setClickable(false);
      }

   }
}
