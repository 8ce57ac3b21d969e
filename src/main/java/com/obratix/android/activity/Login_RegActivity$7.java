package com.obratix.android.activity;

import android.view.View;

class Login_RegActivity$7 implements View.OnClickListener {
   final Login_RegActivity activity;

   Login_RegActivity$7(Login_RegActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.newAccountInput.setText("");
   }
}
