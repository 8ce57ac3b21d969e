/*
 * Click handler that routes entering the game through the tourist activity's onBackPressed.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristEnterGameListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristEnterGameListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.onBackPressed();
   }
}
