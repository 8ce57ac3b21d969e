/*
 * Back handler for the tourist title bar. In the authpay flow it reports the real-name step as
 * cancelled (code 6001) and sends a pay cancel; otherwise it behaves like the system back key.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristTitleBackListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristTitleBackListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      // A missing intent extra makes getString return null, and equals then throws
      // NullPointerException.
      if (this.activity.extras.getString("intent").equals("authpay")) {
         this.activity.analyticsApi.reportOrder(1, this.activity.money, this.activity.gameUsername, this.activity.role, this.activity.gameMoney, "", this.activity.outTradeNo, this.activity.itemName, 6001, this.activity.orderSign, "支付实名认证取消", "", "", "");
         this.activity.sendPayCancel();
      } else {
         this.activity.onBackPressed();
      }

   }
}
