package com.obratix.android.activity;

import android.view.View;

class TouristActivity$10 implements View.OnClickListener {
   final TouristActivity activity;

   TouristActivity$10(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.onBackPressed();
   }
}
