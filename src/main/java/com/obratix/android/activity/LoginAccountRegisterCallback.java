/*
 * Handles the result of an account-registration request for Login_RegActivity, writing into the
 * activity's fields instead of keeping state of its own. Both outcomes replace
 * activity.loginReporter with a new GameInfocReporter and report the attempt. On success it also
 * stores the new user and shows the tip panel. On failure it either toasts the server message or,
 * for error code -105, asks the activity's main handler to act on message 1001.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.ToastUtils;

class LoginAccountRegisterCallback
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity activity;
  
  LoginAccountRegisterCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext)
  {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onFailed(Bundle paramBundle)
  {
    int i = paramBundle.getInt("e_code");
    String str = paramBundle.getString("message");
    // The reporter gets an empty uid because a failed registration produces no account id. The
    // first argument of reportRegister is 1 here for failure and 0 in onSuccess.
    this.activity.loginReporter = new GameInfocReporter(this.activity.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
    this.activity.loginReporter.reportRegister(1, this.activity.currentUsername, i, str);
    if (i == -105)
    {
      // Visibility 0 is View.VISIBLE. The message is toasted and the flag cleared only when the
      // captcha is both flagged and actually on screen; otherwise -105 posts message 1001 without
      // a toast.
      if ((this.activity.captchaShowing) && (this.activity.captchaPanel.getVisibility() == 0))
      {
        ToastUtils.showToast(this.activity.context, str);
        this.activity.captchaShowing = false;
      }
      Message message = new Message();
      message.what = 1001;
      this.activity.mainHandler.sendMessage(message);
      return;
    }
    ToastUtils.showToast(this.activity.context, str);
  }
  
  @Override
  public void onSuccess(Bundle paramBundle)
  {
    String uid = paramBundle.getString("result");
    UserParcelable localUserParcelable = new UserParcelable();
    // Long.parseLong throws NumberFormatException if "result" is absent or not numeric, which
    // stops the method before the user is saved or reported.
    localUserParcelable.uid_long = Long.parseLong(uid);
    localUserParcelable.username = this.activity.currentUsername;
    this.activity.userDataStore.saveUser(localUserParcelable);
    this.activity.loginReporter = new GameInfocReporter(this.activity.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, uid, "1", SdkSettings.versionName, SdkSettings.distributor, "3");
    this.activity.loginReporter.reportRegister(0, this.activity.currentUsername, 0, "");
    this.activity.showTipPanel();
  }
}
