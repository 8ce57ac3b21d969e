package com.obratix.android.activity;

import android.view.View;

class TouristActivity$31 implements View.OnClickListener {
   final TouristActivity activity;

   TouristActivity$31(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.limitHandled = true;
      this.activity.showUpgradePanel();
   }
}
