/*
 * Closes the screen with a reply holding only result -2, with no error code or message, unlike the
 * close listener's -1 with 6002.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

class LoginPaidTipConfirmListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginPaidTipConfirmListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("result", -2);
    }
    catch (Exception localException)
    {
      LogUtils.printExceptionStackTrace(localException);
    }
    // Called even if the put failed, in which case the reply is an empty JSON object.
    outerActivity.finishWithJson(localJSONObject);
  }
}
