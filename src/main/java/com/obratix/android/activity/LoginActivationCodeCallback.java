/*
 * Completes an activation-code check by copying the returned activation flag onto the activity's
 * currentAuth, then resumes the flow that authType names. Type 2001 finishes a user login, 2002 a
 * tourist authentication, and 2003 saves the tourist login. Any other type only updates the flag.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;

class LoginActivationCodeCallback
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity activity;
  final int authType;
  
  LoginActivationCodeCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext, int paramInt)
  {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
    this.authType = paramInt;
  }
  
  @Override
  public void onSuccess(Bundle paramBundle)
  {
    ObraTixAuth auth = (ObraTixAuth)paramBundle.getParcelable("auth");
    // A missing "auth" parcel leaves currentAuth untouched and runs no follow-up step.
    if (auth == null) {
      return;
    }
    // Only mActivate is taken from the response, so the rest of currentAuth must already be set by
    // the earlier login step.
    this.activity.currentAuth.mActivate = auth.mActivate;
    if (this.authType == 2001)
    {
      // The activity is notified before handleLoginSuccess stores the session, and both receive
      // the same currentAuth object.
      this.activity.onUserLoginSuccess(this.activity.currentAuth, true);
      SdkBootstrap.userStoreHelper.handleLoginSuccess(this.activity.context, this.activity.currentAuth);
      return;
    }
    if (this.authType == 2002)
    {
      this.activity.onTouristAuthSuccess(this.activity.currentAuth);
      return;
    }
    if (this.authType == 2003) {
      this.activity.saveTouristLogin(this.activity.currentTourist, this.activity.currentAuth);
    }
  }
}
