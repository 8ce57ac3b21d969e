/*
 * Switches Login_RegActivity's panels when messages arrive at this Handler, one show method per
 * what code such as 3, 11 or 1005; unknown codes are ignored. Messages are handled on the Looper
 * of the thread that created it.
 */
package com.obratix.android.activity;

import android.os.Handler;
import android.os.Message;

class LoginPanelHandler
  extends Handler
{
  final Login_RegActivity outerActivity;
  
  LoginPanelHandler(Login_RegActivity paramLogin_RegActivity)
  {
    outerActivity = paramLogin_RegActivity;
  }
  
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    default: 
      return;
    case 3: 
      outerActivity.showActivatePanel();
      return;
    case 11: 
      outerActivity.showBindPanel();
      return;
    case 1005: 
      outerActivity.showLoginPanel();
      return;
    case 1004: 
      outerActivity.showPhoneRegisterCodePanel();
      return;
    case 1002: 
      outerActivity.showPasswordRecovery();
      return;
    case 1006: 
      outerActivity.showAuthSubmit();
      return;
    case 1001: 
      outerActivity.showCaptchaPanel();
      return;
    case 12: 
      // obj must be a String and arg1 is passed along; an obj of any other type throws
      // ClassCastException.
      outerActivity.showAuthPrompt((String)paramMessage.obj, paramMessage.arg1);
      return;
    case 13: 
      // Reads currentAuth, so it must be set before message 13 is sent.
      outerActivity.openTouristLimit((String)paramMessage.obj, outerActivity.currentAuth.mAccessKey, outerActivity.currentAuth.mMid, outerActivity.currentAuth.mUName);
      return;
    }
  }
}
