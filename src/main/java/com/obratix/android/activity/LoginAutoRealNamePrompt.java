/*
 * Runnable that asks the login activity to show the auth submit panel with argument 2.
 */
package com.obratix.android.activity;

class LoginAutoRealNamePrompt implements Runnable {
   final Login_RegActivity activity;

   LoginAutoRealNamePrompt(Login_RegActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.showLoginAuthSubmit(2);
   }
}
