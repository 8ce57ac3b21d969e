/*
 * Closes the login screen by building a JSON reply with result -1 and error 6002 plus its message
 * from ErrorMessages, then handing it to finishWithJson.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.ErrorMessages;
import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

class LoginCloseListener
  implements View.OnClickListener
{
  final Login_RegActivity outerActivity;
  
  LoginCloseListener(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void onClick(View paramView)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("result", -1);
      localJSONObject.put("error_msg", ErrorMessages.getMessage(6002));
      localJSONObject.put("error_code", 6002);
    }
    catch (Exception localException)
    {
      LogUtils.printExceptionStackTrace(localException);
    }
    // Runs even if a put failed. That failure is only logged, and the reply goes out with whatever
    // keys were added before it.
    outerActivity.finishWithJson(localJSONObject);
  }
}
