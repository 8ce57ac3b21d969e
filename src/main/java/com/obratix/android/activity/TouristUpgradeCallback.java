/*
 * Handles the result of the tourist account upgrade. On failure it toasts the server message and
 * reports a failed registration with e_code, or -1 when the bundle has none. On success it clears
 * both user caches and then branches on pageState. State 1 reports success and toasts. State 102
 * goes straight on. Any other state continues only in the touristLimit flow, after it removes
 * three stored keys. Every branch that continues ends in routeAfterCheck.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.buvid.BuvidHelper;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.utils.ToastUtils;

class TouristUpgradeCallback extends SimpleTaskCallBackListener {
   final TouristActivity activity;

   TouristUpgradeCallback(TouristActivity var1, Context var2) {
      super(var2);
      this.activity = var1;
   }

   public void onFailed(Bundle var1) {
      int var2 = var1.getInt("e_code", -1);
      String var3 = var1.getString("message");
      ToastUtils.showToast(this.activity.context, var3);
      this.activity.analyticsApi = new GameInfocReporter(this.activity.context);
      this.activity.analyticsApi.reportRegister(1, this.activity.username, var2, var3);
   }

   public void onSuccess(Bundle var1) {
      SdkBootstrap.userStoreHelper.clearCache();
      this.activity.userStore.clear();
      if (this.activity.pageState == 1) {
         this.activity.analyticsApi = new GameInfocReporter(this.activity.context);
         this.activity.analyticsApi.reportRegister(0, this.activity.username, 0, "");
         ToastUtils.showToast(this.activity.context, "升级成功");
      } else if (this.activity.pageState != 102) {
         if (!this.activity.extras.getString("intent").equals("touristLimit")) {
            return;
         }

         try {
            BuvidHelper.removeKey(this.activity.context, "u3dTag");
            BuvidHelper.removeKey(this.activity.context, "dc_action");
            BuvidHelper.removeKey(this.activity.context, "dc_view");
         } catch (Throwable var3) {
         }
      }

      this.activity.routeAfterCheck();
   }
}
