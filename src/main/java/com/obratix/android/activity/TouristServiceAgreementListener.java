/*
 * Click handler with no state of its own: each click asks the tourist activity to show its
 * agreement of type type_service.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristServiceAgreementListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristServiceAgreementListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.showAgreement("type_service");
   }
}
