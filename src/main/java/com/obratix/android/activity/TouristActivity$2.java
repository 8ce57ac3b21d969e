package com.obratix.android.activity;

import android.view.View;

class TouristActivity$2 implements View.OnClickListener {
   final TouristActivity activity;

   TouristActivity$2(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.realNameInput.setText("");
   }
}
