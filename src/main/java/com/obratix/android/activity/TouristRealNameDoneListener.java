/*
 * Click handler on the real-name done panel that continues authorization on the tourist activity.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristRealNameDoneListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristRealNameDoneListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.continueAuth();
   }
}
