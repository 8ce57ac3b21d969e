package com.obratix.android.activity;

import android.view.View;

class TouristActivity$8 implements View.OnClickListener {
   final TouristActivity activity;

   TouristActivity$8(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.bottomHelper.show();
   }
}
