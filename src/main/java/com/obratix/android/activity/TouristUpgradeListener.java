/*
 * Click handler with no state of its own that makes the tourist activity show its account upgrade
 * panel.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristUpgradeListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristUpgradeListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.showUpgradePanel();
   }
}
