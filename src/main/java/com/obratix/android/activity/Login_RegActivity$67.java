package com.obratix.android.activity;

class Login_RegActivity$67 implements Runnable {
   final Login_RegActivity activity;

   Login_RegActivity$67(Login_RegActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.showLoginAuthSubmit(2);
   }
}
