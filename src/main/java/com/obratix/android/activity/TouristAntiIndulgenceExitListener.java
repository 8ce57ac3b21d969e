/*
 * Exit handler on the tourist activity's anti-indulgence panel. When SdkApiConfig disables exit
 * game, or when there is no ObraTix instance or exit listener, it finishes the activity and calls
 * System.exit(0). Otherwise it runs the registered exit listener first and then finishes.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.ObraTix;
import com.obratix.android.api.SdkApiConfig;

class TouristAntiIndulgenceExitListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristAntiIndulgenceExitListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      if (SdkApiConfig.getInstance().isDisableExitGame()) {
         this.activity.finish();
         System.exit(0);
      }

      if (ObraTix.getInstance() != null && ObraTix.getInstance().mExitListener != null) {
         ObraTix.getInstance().mExitListener.onExit();
         this.activity.finish();
      } else {
         this.activity.finish();
         System.exit(0);
      }

   }
}
