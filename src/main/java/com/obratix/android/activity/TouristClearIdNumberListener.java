/*
 * Click handler that empties the tourist activity's ID number field.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristClearIdNumberListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristClearIdNumberListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.idNumberInput.setText("");
   }
}
