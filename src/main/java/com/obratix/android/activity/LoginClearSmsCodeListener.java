/*
 * Click handler that empties smsCodeInput on the login screen and changes nothing else.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginClearSmsCodeListener implements View.OnClickListener {
   final Login_RegActivity activity;

   LoginClearSmsCodeListener(Login_RegActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.smsCodeInput.setText("");
   }
}
