/*
 * Click handler that shows the tourist activity's upgrade panel from the payment step.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristPayUpgradeListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristPayUpgradeListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.showUpgradePanel();
   }
}
