package com.obratix.android.activity;

import com.obratix.android.utils.ToastUtils;

class TouristActivity$27$1 implements Runnable {
   final TouristActivity$27 owner;
   final String message;

   TouristActivity$27$1(TouristActivity$27 var1, String var2) {
      this.owner = var1;
      this.message = var2;
   }

   public void run() {
      ToastUtils.showToast(this.owner.activity.context, this.message);
   }
}
