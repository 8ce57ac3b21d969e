/*
 * Click handler on the country/area control that shows the tourist activity's bottomHelper.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristCountryAreaClickListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristCountryAreaClickListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.bottomHelper.show();
   }
}
