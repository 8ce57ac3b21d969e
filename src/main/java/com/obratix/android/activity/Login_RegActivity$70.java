package com.obratix.android.activity;

import android.widget.PopupWindow;

class Login_RegActivity$70 implements PopupWindow.OnDismissListener {
   final Login_RegActivity activity;

   Login_RegActivity$70(Login_RegActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDismiss() {
      this.activity.switchImage.setStatus(0);
   }
}
