/*
 * Close handler that ends the login/register activity with a cancel result. The result is a JSON
 * object with result -1, error code 6001 and the message ErrorMessages gives for 6001.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.ErrorMessages;
import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

class LoginRegisterCloseListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginRegisterCloseListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("result", -1);
      localJSONObject.put("error_msg", ErrorMessages.getMessage(6001));
      localJSONObject.put("error_code", 6001);
    }
    catch (Exception localException)
    {
      // If a put fails, the partly filled object is still passed on, so the activity finishes
      // either way.
      LogUtils.printExceptionStackTrace(localException);
    }
    outerActivity.finishWithJson(localJSONObject);
  }
}
