/*
 * Callback for the login that runs after a tourist upgrades from the limit panel. On failure it
 * shows a fixed toast, rebuilds the GameInfocReporter from SdkSettings, reports event 1 with the
 * username, code and message, and then finishes without a pay cancel. On success it caches the
 * returned auth and a user built from the activity's username and password, shows a success toast,
 * and finishes.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.ToastUtils;

class TouristLimitLoginCallback extends SimpleTaskCallBackListener {
   final TouristActivity activity;

   TouristLimitLoginCallback(TouristActivity var1, Context var2) {
      super(var2);
      this.activity = var1;
   }

   public void onFailed(Bundle var1) {
      // A missing e_code is reported as -1.
      int var2 = var1.getInt("e_code", -1);
      String var3 = var1.getString("message");
      ToastUtils.showToast(this.activity.context, "登录已失效，请退出游戏重新登录");
      this.activity.analyticsApi = new GameInfocReporter(this.activity.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
      this.activity.analyticsApi.reportEvent(1, this.activity.username, var2, var3);
      // Both outcomes clear sendCancelOnDestroy before finishing; unlike TouristBindLoginCallback,
      // this callback sends no pay cancel and starts no pay flow.
      this.activity.sendCancelOnDestroy = false;
      this.activity.finish();
   }

   public void onSuccess(Bundle var1) {
      ObraTixAuth var2 = (ObraTixAuth)var1.getParcelable("auth");
      // Without an auth parcel nothing is cached and the activity stays open.
      if (var2 == null) {
         return;
      }

      SdkBootstrap.userStoreHelper.cacheAuth(var2, this.activity.username, this.activity.password);
      UserParcelable var3 = new UserParcelable();
      var3.username = this.activity.username;
      var3.password = this.activity.password;
      SdkBootstrap.userStoreHelper.cacheUserWithAuth(var3, var2);
      this.activity.sendCancelOnDestroy = false;
      ToastUtils.showToast(this.activity.context, "升级成功");
      this.activity.finish();
   }
}
