/*
 * Click handler that empties newAccountInput on the login screen and changes nothing else.
 */
package com.obratix.android.activity;

import android.view.View;

class LoginClearPhoneListener implements View.OnClickListener {
   final Login_RegActivity activity;

   LoginClearPhoneListener(Login_RegActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.newAccountInput.setText("");
   }
}
