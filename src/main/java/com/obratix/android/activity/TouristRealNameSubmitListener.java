/*
 * Click handler for the tourist real-name form; submitRealName runs only after
 * ViewUtils.checkRealNameInput accepts the name and ID fields.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.ViewUtils;

class TouristRealNameSubmitListener implements View.OnClickListener {
   final TouristActivity activity;

   TouristRealNameSubmitListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void onClick(View var1) {
      if (ViewUtils.checkRealNameInput(this.activity.context, this.activity.realNameInput, this.activity.idNumberInput)) {
         this.activity.submitRealName();
      }

   }
}
