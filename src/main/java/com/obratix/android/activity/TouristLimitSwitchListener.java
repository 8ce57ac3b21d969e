/*
 * Switch-account handler on the limit panel. It clears sendCancelOnDestroy and logs out through
 * SdkBootstrap.utils. It then opens the login screen for callingPid through SdkActivityHelper,
 * using the activity's context as an Activity, and finishes.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.view.View;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.helper.SdkActivityHelper;

class TouristLimitSwitchListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristLimitSwitchListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.sendCancelOnDestroy = false;
      SdkBootstrap.utils.loginout(this.activity.context);
      (new SdkActivityHelper((Activity)this.activity.context)).openLogin(this.activity.callingPid);
      this.activity.finish();
   }
}
