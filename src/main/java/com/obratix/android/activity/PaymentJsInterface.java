/*
 * Bridges the payment page's JavaScript to the activity: a startPaySdk call naming "alipay" hands
 * its payInfo to onAlipay, and other SDK names do nothing.
 */
package com.obratix.android.activity;

import android.webkit.JavascriptInterface;

class PaymentJsInterface
{
  final PaymentActivity activity;
  
  PaymentJsInterface(PaymentActivity activity)
  {
    this.activity = activity;
  }
  
  @JavascriptInterface
  public void startPaySdk(String sdkName, String extra, String payInfo)
  {
    if (sdkName.equals("alipay")) {
      this.activity.onAlipay(payInfo);
    }
  }
}
