/*
 * Main-thread handler that maps message codes to tourist activity panels.
 */
package com.obratix.android.activity;

import android.os.Handler;
import android.os.Message;

class TouristPanelHandler extends Handler {
   final TouristActivity activity;

   TouristPanelHandler(TouristActivity var1) {
      this.activity = var1;
   }

   public void handleMessage(Message var1) {
      int var2 = var1.what;
      // Code 12 comes from TouristRealNameCallback with the tip text in obj and a flag in arg1;
      // codes 1001 and 1002 come from TouristSendCodeTask. Any other code is ignored.
      if (var2 == 12) {
         this.activity.showAntiIndulgence((String)var1.obj, var1.arg1);
      } else if (var2 == 1001) {
         this.activity.showCaptchaPanel();
      } else if (var2 == 1002) {
         this.activity.showUpgradePanel();
      }

   }
}
