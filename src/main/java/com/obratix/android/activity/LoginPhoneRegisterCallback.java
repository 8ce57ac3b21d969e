/*
 * Handles a phone-number registration for Login_RegActivity. On failure, the base listener's
 * handling runs first, then the failed registration is reported with an empty uid. On success, the
 * new user is saved and the registration is reported with its uid. The next screen is then chosen:
 * the real-name form when SdkApiConfig requires it, the login panel pre-filled with the entered
 * credentials when loginMode is 0, or otherwise finishing the activity with success.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.UserParcelable;

class LoginPhoneRegisterCallback
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity activity;
  
  LoginPhoneRegisterCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext)
  {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onFailed(Bundle paramBundle)
  {
    // No toast is shown in this method; only whatever the base onFailed does runs before the
    // report.
    super.onFailed(paramBundle);
    int i = paramBundle.getInt("e_code");
    String message = paramBundle.getString("message");
    this.activity.loginReporter = new GameInfocReporter(this.activity.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
    this.activity.loginReporter.reportRegister(1, this.activity.currentUsername, i, message);
  }
  
  @Override
  public void onSuccess(Bundle paramBundle)
  {
    // The uid is read from the "request" key. Long.parseLong throws NumberFormatException if it is
    // absent or not numeric, before anything is saved or reported.
    String uid = paramBundle.getString("request");
    UserParcelable localUserParcelable = new UserParcelable();
    localUserParcelable.uid_long = Long.parseLong(uid);
    localUserParcelable.username = this.activity.currentUsername;
    this.activity.userDataStore.saveUser(localUserParcelable);
    this.activity.loginReporter = new GameInfocReporter(this.activity.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, uid, "1", SdkSettings.versionName, SdkSettings.distributor, "3");
    this.activity.loginReporter.reportRegister(0, this.activity.currentUsername, 0, "");
    // The real-name requirement is checked before loginMode, so it overrides both remaining paths.
    if (SdkApiConfig.getInstance().isRealnameRequired())
    {
      this.activity.showAuthSubmit();
      return;
    }
    if (this.activity.loginMode == 0)
    {
      // Both fields are filled so the user can log in with the just-registered credentials without
      // retyping them.
      this.activity.accountInput.setText(this.activity.currentUsername);
      this.activity.passwordInput.setText(this.activity.currentPassword);
      this.activity.showLoginPanel();
      return;
    }
    this.activity.finishWithSuccess();
  }
}
