/*
 * Close handler for the tourist limit panel. It always clears sendCancelOnDestroy and finishes the
 * activity. When exitType is "2" it also ends the game: by System.exit(0) when exit is disabled in
 * config or no ObraTix exit listener exists, or else by calling that listener first.
 */
package com.obratix.android.activity;

import android.text.TextUtils;
import android.view.View;

import com.obratix.android.ObraTix;
import com.obratix.android.api.SdkApiConfig;

class TouristLimitCloseListener implements View.OnClickListener {
   final TouristActivity activity;
   /**
    * Only "2" triggers the exit-game path; any other value, including null, just closes the panel.
    */
   final String exitType;

   TouristLimitCloseListener(TouristActivity var1, String var2) {
      this.activity = var1;
      this.exitType = var2;
   }

   public void onClick(View var1) {
      this.activity.sendCancelOnDestroy = false;
      if (TextUtils.equals("2", this.exitType)) {
         if (SdkApiConfig.getInstance().isDisableExitGame()) {
            this.activity.finish();
            System.exit(0);
         }

         if (ObraTix.getInstance() == null || ObraTix.getInstance().mExitListener == null) {
            this.activity.finish();
            System.exit(0);
            return;
         }

         ObraTix.getInstance().mExitListener.onExit();
      }

      this.activity.finish();
   }
}
