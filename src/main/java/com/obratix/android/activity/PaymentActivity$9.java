package com.obratix.android.activity;

import android.webkit.JavascriptInterface;

class PaymentActivity$9
{
  final PaymentActivity activity;
  
  PaymentActivity$9(PaymentActivity activity)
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
