package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;

class Login_RegActivity$61
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity activity;
  final int authType;
  
  Login_RegActivity$61(Login_RegActivity paramLogin_RegActivity, Context paramContext, int paramInt)
  {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
    this.authType = paramInt;
  }
  
  @Override
  public void onSuccess(Bundle paramBundle)
  {
    ObraTixAuth auth = (ObraTixAuth)paramBundle.getParcelable("auth");
    if (auth == null) {
      return;
    }
    this.activity.auth.mActivate = auth.mActivate;
    if (this.authType == 2001)
    {
      this.activity.onLoginAuthSuccess(this.activity.auth, true);
      SdkBootstrap.serviceHelper.handleLoginSuccess(this.activity.appContext, this.activity.auth);
      return;
    }
    if (this.authType == 2002)
    {
      this.activity.onTouristAuthSuccess(this.activity.auth);
      return;
    }
    if (this.authType == 2003) {
      this.activity.onAccountAuthSuccess(this.activity.loginAccount, this.activity.auth);
    }
  }
}
