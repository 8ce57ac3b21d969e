/*
 * Click handler that empties the tourist activity's real-name field.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristClearRealNameListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristClearRealNameListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.realNameInput.setText("");
   }
}
