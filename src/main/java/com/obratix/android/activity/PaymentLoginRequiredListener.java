/*
 * Dialog click handler that ends the payment with error 3002: it stores a result string for the
 * calling process id in the shared pidResults map, then releases and finishes the activity.
 */
package com.obratix.android.activity;

import android.content.DialogInterface;

import com.obratix.android.ErrorMessages;
import com.obratix.android.helper.SdkActivityHelper;

class PaymentLoginRequiredListener
  implements DialogInterface.OnClickListener
{
  final PaymentActivity activity;
  
  PaymentLoginRequiredListener(PaymentActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("{result:-1,error_code:");
    builder.append("3002");
    builder.append(",error_msg:");
    builder.append(ErrorMessages.getMessage(3002));
    builder.append("}");
    String result = builder.toString();
    SdkActivityHelper.pidResults.put(this.activity.callingPid, result);
    this.activity.releaseAndFinish();
  }
}
