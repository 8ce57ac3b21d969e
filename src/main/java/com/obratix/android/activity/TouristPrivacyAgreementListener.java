/*
 * Click handler that asks the tourist activity to show its privacy agreement with the key
 * "type_privacy".
 */
package com.obratix.android.activity;

import android.view.View;

class TouristPrivacyAgreementListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristPrivacyAgreementListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.showAgreement("type_privacy");
   }
}
