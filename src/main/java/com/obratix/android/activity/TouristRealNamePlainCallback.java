/*
 * Simpler real-name callback. Failure shows the server message as a toast with no limit handling;
 * success clears both inputs and shows the done panel.
 */
package com.obratix.android.activity;

import android.os.Bundle;

import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.utils.ToastUtils;

class TouristRealNamePlainCallback extends SimpleTaskCallBackListener {
   TouristActivity activity;

   public void onFailed(Bundle var1) {
      String var2 = var1.getString("message");
      ToastUtils.showToast(this.activity.context, var2);
   }

   public void onSuccess(Bundle var1) {
      this.activity.realNameInput.setText("");
      this.activity.idNumberInput.setText("");
      this.activity.showRealNameDone();
   }

   /**
    * Passes null to the base constructor, while the other callbacks pass a Context.
    */
   protected TouristRealNamePlainCallback() {
      super(null);
   }
}
