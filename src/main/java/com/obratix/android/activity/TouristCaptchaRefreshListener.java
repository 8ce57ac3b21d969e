/*
 * Throttled click handler that loads a new captcha image into the tourist activity's captchaImage
 * view through doGetCaptcha.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.ViewUtils;

class TouristCaptchaRefreshListener extends ViewUtils.ThrottledClickListener {
   final TouristActivity activity;

   TouristCaptchaRefreshListener(TouristActivity var1) {
      this.activity = var1;
   }

   public void click(View var1) {
      this.activity.doGetCaptcha(this.activity.captchaImage);
   }
}
