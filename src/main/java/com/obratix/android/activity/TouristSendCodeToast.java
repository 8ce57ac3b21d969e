/*
 * Runnable that shows one fixed message as a toast, using the context of the activity reached
 * through the owning send-code task.
 */
package com.obratix.android.activity;

import com.obratix.android.utils.ToastUtils;

class TouristSendCodeToast implements Runnable {
   final TouristSendCodeTask owner;
   final String message;

   TouristSendCodeToast(TouristSendCodeTask var1, String var2) {
      this.owner = var1;
      this.message = var2;
   }

   public void run() {
      ToastUtils.showToast(this.owner.activity.context, this.message);
   }
}
