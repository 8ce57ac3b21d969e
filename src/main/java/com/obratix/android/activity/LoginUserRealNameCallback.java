/*
 * Handles a logged-in user's real-name submission. For codes 500034, 500035, 500037 and 500038,
 * failure uses the same guardian-tip routing as the password login: it sends handler message 12
 * and reports the error. Any other code toasts the server message. Success clears the inputs,
 * marks the user as verified, saves that user to a local UserCache and to
 * SdkBootstrap.userStoreHelper, and shows the success view.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.ToastUtils;

class LoginUserRealNameCallback
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity activity;
  /**
   * The user being verified; onSuccess changes and saves this same object.
   */
  final UserParcelable user;
  
  LoginUserRealNameCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext, UserParcelable paramUserParcelable)
  {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
    this.user = paramUserParcelable;
  }
  
  @Override
  public void onFailed(Bundle paramBundle)
  {
    String str = paramBundle.getString("message");
    // Defaults to -1 when "e_code" is missing, which reaches the generic toast at the end.
    int i = paramBundle.getInt("e_code", -1);
    String str1 = "";
    try
    {
      str1 = paramBundle.getString("limit_alert_message");
    }
    catch (Throwable localThrowable) {}
    // The tip is guardianTips' entry for this code, falling back to guardianTipLoginLimit when the
    // lookup throws or is empty, and "%1%" is then replaced by the server's limit text. If the
    // replace throws, message 12 is sent with no obj.
    if (i == 500034)
    {
      String tip;
      try
      {
        tip = (String)SdkApiConfig.guardianTips.get(i);
      }
      catch (Throwable localThrowable)
      {
        tip = SdkApiConfig.guardianTipLoginLimit;
      }
      if (TextUtils.isEmpty(tip)) {
        tip = SdkApiConfig.guardianTipLoginLimit;
      }
      Message message = new Message();
      message.what = 12;
      try
      {
        message.obj = tip.replace("%1%", str1);
      }
      catch (Throwable localThrowable) {}
      this.activity.mainHandler.sendMessage(message);
      this.activity.reportLoginError("" + i, str1);
      return;
    }
    // Same steps as 500034, with guardianTipDailyLimit as the fallback.
    if (i == 500035)
    {
      String tip;
      try
      {
        tip = (String)SdkApiConfig.guardianTips.get(i);
      }
      catch (Throwable localThrowable)
      {
        tip = SdkApiConfig.guardianTipDailyLimit;
      }
      if (TextUtils.isEmpty(tip)) {
        tip = SdkApiConfig.guardianTipDailyLimit;
      }
      Message message = new Message();
      message.what = 12;
      try
      {
        message.obj = tip.replace("%1%", str1);
      }
      catch (Throwable localThrowable) {}
      this.activity.mainHandler.sendMessage(message);
      this.activity.reportLoginError("" + i, str1);
      return;
    }
    // Codes 500037 and 500038 send the tip unformatted with arg1 set to 1 and report the error
    // with an empty detail, unlike the two limit codes.
    if (i == 500037)
    {
      String tip;
      try
      {
        tip = (String)SdkApiConfig.guardianTips.get(i);
      }
      catch (Throwable localThrowable)
      {
        tip = SdkApiConfig.guardianTipFlowLimit;
      }
      String text = tip;
      if (TextUtils.isEmpty(tip)) {
        text = SdkApiConfig.guardianTipFlowLimit;
      }
      Message message = new Message();
      message.what = 12;
      message.obj = text;
      message.arg1 = 1;
      this.activity.mainHandler.sendMessage(message);
      this.activity.reportLoginError("" + i, "");
      return;
    }
    if (i == 500038)
    {
      String tip;
      try
      {
        tip = (String)SdkApiConfig.guardianTips.get(i);
      }
      catch (Throwable localThrowable)
      {
        // The fallback for 500038 is guardianTipFlowLimitParental.
        tip = SdkApiConfig.guardianTipFlowLimitParental;
      }
      String text = tip;
      if (TextUtils.isEmpty(tip)) {
        text = SdkApiConfig.guardianTipFlowLimitParental;
      }
      Message message = new Message();
      message.what = 12;
      message.obj = text;
      message.arg1 = 1;
      this.activity.mainHandler.sendMessage(message);
      this.activity.reportLoginError("" + i, "");
      return;
    }
    ToastUtils.showToast(this.activity.context, str);
  }
  
  @Override
  public void onSuccess(Bundle paramBundle)
  {
    this.activity.realNameInput.setText("");
    this.activity.idNumberInput.setText("");
    // Set before both saves, so the local cache and the user store both receive the verified flag.
    this.user.realname_verified = 1;
    // A new UserCache is created on each call and runs alongside userStoreHelper.updateUser, not
    // in place of it.
    new UserCache(this.activity.context).saveUser(this.user);
    SdkBootstrap.userStoreHelper.updateUser(this.user);
    this.activity.showRealNameSuccess();
  }
}
