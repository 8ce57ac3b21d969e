package com.obratix.android.activity;

import android.view.View;

class TouristActivity$21 implements View.OnClickListener {
   final TouristActivity activity;

   TouristActivity$21(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      this.activity.showAgreement("type_service");
   }
}
