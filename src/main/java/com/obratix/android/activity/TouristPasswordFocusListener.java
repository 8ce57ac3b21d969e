/*
 * Focus listener that hides the account and SMS code clear buttons when the watched view loses
 * focus; 8 is View.GONE.
 */
package com.obratix.android.activity;

import android.view.View;

class TouristPasswordFocusListener implements View.OnFocusChangeListener {
   final TouristActivity activity;

   TouristPasswordFocusListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onFocusChange(View var1, boolean var2) {
      if (!var2) {
         this.activity.accountClearButton.setVisibility(8);
         this.activity.smsCodeClearButton.setVisibility(8);
      }

   }
}
