/*
 * Click handler that empties the tourist activity's account field.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristClearAccountListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristClearAccountListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.accountInput.setText("");
   }
}
