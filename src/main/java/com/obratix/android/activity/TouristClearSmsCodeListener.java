/*
 * Click handler that empties the tourist activity's SMS code field.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristClearSmsCodeListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristClearSmsCodeListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.smsCodeInput.setText("");
   }
}
