/*
 * Callback for the tourist real-name request. For failure codes 500034, 500035, 500037 and 500038
 * it takes a tip from SdkApiConfig.guardianTips, falling back to a fixed SdkApiConfig tip when the
 * lookup throws or returns empty text. It posts the tip to the activity handler as message 12 and
 * reports the code; any other failure shows the server message as a toast. On success it clears
 * both inputs and either continues payment authorization or shows the done panel.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.ToastUtils;

class TouristRealNameCallback extends SimpleTaskCallBackListener {
   final TouristActivity activity;

   TouristRealNameCallback(TouristActivity var1, Context var2) {
      super(var2);
      this.activity = var1;
   }

   public void onFailed(Bundle var1) {
      String var2 = var1.getString("message");
      // A missing e_code becomes -1, which falls through to the plain toast.
      int var3 = var1.getInt("e_code", -1);

      String var4;
      try {
         // Falls back to empty only if reading throws; a missing key yields null.
         var4 = var1.getString("limit_alert_message");
      } catch (Throwable var8) {
         var4 = "";
      }

      String var6;
      if (var3 == 500034) {
         try {
            // The map is keyed by the int code. A missing key gives null, which the empty check
            // below replaces with the fallback tip.
            var6 = (String)SdkApiConfig.guardianTips.get(var3);
         } catch (Throwable var7) {
            var6 = SdkApiConfig.guardianTipLoginLimit;
         }

         var2 = var6;
         if (TextUtils.isEmpty(var6)) {
            var2 = SdkApiConfig.guardianTipLoginLimit;
         }

         Message var9 = new Message();
         // Leaves arg1 at 0 for the login-limit and daily-limit codes.
         var9.what = 12;

         try {
            // Fills the %1% placeholder with the limit text, e.g. "Try again after %1%" with
            // "22:00" gives "Try again after 22:00". If replace throws, obj stays null and the
            // message is still sent.
            String var14 = var2.replace("%1%", var4);
            var9.obj = var14;
         } catch (Throwable var5) {
         }

         this.activity.handler.sendMessage(var9);
         this.activity.reportEvent("" + var3, var4);
      } else if (var3 == 500035) {
         try {
            var6 = (String)SdkApiConfig.guardianTips.get(var3);
         } catch (Throwable var12) {
            var6 = SdkApiConfig.guardianTipDailyLimit;
         }

         var2 = var6;
         if (TextUtils.isEmpty(var6)) {
            var2 = SdkApiConfig.guardianTipDailyLimit;
         }

         Message var16 = new Message();
         var16.what = 12;

         try {
            String var15 = var2.replace("%1%", var4);
            var16.obj = var15;
         } catch (Throwable var13) {
         }

         this.activity.handler.sendMessage(var16);
         this.activity.reportEvent("" + var3, var4);
      } else if (var3 == 500037) {
         try {
            var6 = (String)SdkApiConfig.guardianTips.get(var3);
         } catch (Throwable var10) {
            var6 = SdkApiConfig.guardianTipFlowLimit;
         }

         var2 = var6;
         if (TextUtils.isEmpty(var6)) {
            var2 = SdkApiConfig.guardianTipFlowLimit;
         }

         Message var17 = new Message();
         var17.what = 12;
         var17.obj = var2;
         // The two flow-limit codes set arg1 to 1 and send the tip without placeholder
         // substitution, reporting an empty limit text.
         var17.arg1 = 1;
         this.activity.handler.sendMessage(var17);
         this.activity.reportEvent("" + var3, "");
      } else if (var3 == 500038) {
         try {
            var6 = (String)SdkApiConfig.guardianTips.get(var3);
         } catch (Throwable var11) {
            var6 = SdkApiConfig.guardianTipFlowLimitParental;
         }

         var2 = var6;
         if (TextUtils.isEmpty(var6)) {
            var2 = SdkApiConfig.guardianTipFlowLimitParental;
         }

         Message var18 = new Message();
         var18.what = 12;
         var18.obj = var2;
         var18.arg1 = 1;
         this.activity.handler.sendMessage(var18);
         this.activity.reportEvent("" + var3, "");
      } else {
         // Every other code shows the server message unchanged.
         ToastUtils.showToast(this.activity.context, var2);
      }

   }

   public void onSuccess(Bundle var1) {
      this.activity.realNameInput.setText("");
      this.activity.idNumberInput.setText("");
      // With the "authpay" intent, the cached user is marked realname_verified = 1 in both
      // UserCache and userStoreHelper before authorization continues.
      if (this.activity.extras.getString("intent").equals("authpay")) {
         UserParcelable var2 = (new UserCache(this.activity.context)).getUser();
         var2.realname_verified = 1;
         (new UserCache(this.activity.context)).saveUser(var2);
         SdkBootstrap.userStoreHelper.cacheUser(var2);
         this.activity.continueAuth();
      } else {
         this.activity.showRealNameDone();
      }

   }
}
