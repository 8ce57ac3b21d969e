/*
 * Click handler for the upgrade form: the upgrade code is submitted only when
 * ViewUtils.checkRegisterInput accepts the account, SMS code and password fields together with the
 * agreement box state.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.ViewUtils;

class TouristUpgradeSubmitListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristUpgradeSubmitListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      if (ViewUtils.checkRegisterInput(this.activity.context, this.activity.accountInput, this.activity.smsCodeInput, this.activity.passwordInput, this.activity.agreeLayout.isChecked())) {
         this.activity.submitUpgradeCode();
      }

   }
}
