/*
 * When the account popup closes, resets the dropdown switch image to status 0.
 */
package com.obratix.android.activity;

import android.widget.PopupWindow;

class LoginAccountListDismissListener implements PopupWindow.OnDismissListener {
   final Login_RegActivity activity;

   LoginAccountListDismissListener(Login_RegActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDismiss() {
      this.activity.switchImage.setStatus(0);
   }
}
