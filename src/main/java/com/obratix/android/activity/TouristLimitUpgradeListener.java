/*
 * Upgrade handler on the limit panel that sets limitHandled to true and then shows the upgrade
 * panel.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristLimitUpgradeListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristLimitUpgradeListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.limitHandled = true;
      this.activity.showUpgradePanel();
   }
}
