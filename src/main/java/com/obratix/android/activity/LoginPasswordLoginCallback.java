/*
 * Handles the result of a username/password login for Login_RegActivity. Both outcomes first
 * record the server's "need_captch" value for the current username in
 * activity.needCaptchaByAccount. Failures are routed by error code: some post handler messages,
 * two start the web captcha, four build a guardian tip for handler message 12 and report the
 * error, and the rest toast the server message and report a failed login event. Success stores the
 * returned auth on the activity, then shows the paid-download tip, requests activation through
 * message 3, or completes the login.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.utils.ViewUtils;

class LoginPasswordLoginCallback
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity activity;
  
  LoginPasswordLoginCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext)
  {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
  }
  
  @Override
  public void onFailed(Bundle paramBundle)
  {
    // Defaults to -1 when "e_code" is missing, which matches no branch below and ends in the
    // generic toast and report.
    int i = paramBundle.getInt("e_code", -1);
    String str1 = paramBundle.getString("message");
    try
    {
      // Recorded even on failure, so the activity keeps a per-username captcha flag. Any exception
      // is swallowed so it cannot interrupt the error routing.
      this.activity.needCaptchaByAccount.put(this.activity.currentUsername, paramBundle.getString("need_captch"));
    }
    catch (Throwable localThrowable) {}
    String limitMessage;
    try
    {
      // Text substituted for "%1%" in the login-limit and daily-limit tips below.
      limitMessage = paramBundle.getString("limit_alert_message");
    }
    catch (Throwable localThrowable)
    {
      limitMessage = "";
    }
    // Code 500001 posts message 3, the same message onSuccess sends for an unactivated account,
    // and returns without any toast or report.
    if (i == 500001)
    {
      Message message = new Message();
      message.what = 3;
      this.activity.mainHandler.sendMessage(message);
      return;
    }
    // Unlike the other codes, 500031 does not return. After posting message 11, it falls through
    // to the generic toast and failure report at the end.
    if (i == 500031)
    {
      Message message = new Message();
      message.what = 11;
      this.activity.mainHandler.sendMessage(message);
    }
    else
    {
      // Codes 200000 and 200001 both open the web captcha, passing false and true respectively,
      // and skip the toast and report.
      if (i == 200000)
      {
        this.activity.startWebCaptcha(false);
        return;
      }
      if (i == 200001)
      {
        this.activity.startWebCaptcha(true);
        return;
      }
      // The tip is guardianTips' entry for this code, falling back to guardianTipLoginLimit when
      // the lookup throws or yields an empty string. "%1%" is then filled in; for example, a tip
      // "wait %1%" with limitMessage "10 minutes" becomes "wait 10 minutes".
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
          message.obj = tip.replace("%1%", limitMessage);
        }
        catch (Throwable localThrowable) {}
        this.activity.mainHandler.sendMessage(message);
        this.activity.reportLoginError("" + i, limitMessage);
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
          message.obj = tip.replace("%1%", limitMessage);
        }
        catch (Throwable localThrowable) {}
        this.activity.mainHandler.sendMessage(message);
        this.activity.reportLoginError("" + i, limitMessage);
        return;
      }
      // Codes 500037 and 500038 send the tip without any "%1%" substitution and set arg1 to 1,
      // which sets them apart from the limit codes on message 12. Their error report carries an
      // empty detail.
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
        String str2 = tip;
        if (TextUtils.isEmpty(tip)) {
          str2 = SdkApiConfig.guardianTipFlowLimit;
        }
        Message message = new Message();
        message.what = 12;
        message.obj = str2;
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
        String str3 = tip;
        if (TextUtils.isEmpty(tip)) {
          str3 = SdkApiConfig.guardianTipFlowLimitParental;
        }
        Message message = new Message();
        message.what = 12;
        message.obj = str3;
        message.arg1 = 1;
        this.activity.mainHandler.sendMessage(message);
        this.activity.reportLoginError("" + i, "");
        return;
      }
    }
    // Reached for 500031 and for every code not handled above. The server message is toasted and a
    // failed login event (first argument 1) is reported with an empty uid.
    ToastUtils.showToast(this.activity.context, str1);
    this.activity.loginReporter = new GameInfocReporter(this.activity.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
    this.activity.loginReporter.reportEvent(1, this.activity.currentUsername, i, str1);
  }
  
  @Override
  public void onSuccess(Bundle paramBundle)
  {
    try
    {
      // The same per-username captcha flag as in onFailed, recorded before the auth is examined.
      this.activity.needCaptchaByAccount.put(this.activity.currentUsername, paramBundle.getString("need_captch"));
    }
    catch (Throwable localThrowable) {}
    ObraTixAuth auth;
    try
    {
      auth = (ObraTixAuth)paramBundle.getParcelable("auth");
    }
    catch (Throwable localThrowable)
    {
      auth = null;
    }
    // A missing or unreadable auth parcel ends handling without any UI change, although
    // currentAuth is not replaced.
    if (auth == null) {
      return;
    }
    this.activity.currentAuth = auth;
    // The paid-download check takes precedence. When it holds, only the success tip is shown, and
    // both the activation check and login completion are skipped.
    if (ViewUtils.isStateValid(auth.h5_paid_download, auth.h5_paid_download_sameSign))
    {
      this.activity.showTipSuccess();
    }
    else
    {
      // The unactivated auth stays in currentAuth, the object LoginActivationCodeCallback copies
      // the activation flag onto. Message 3 asks the handler to continue from there.
      if (!auth.mActivate)
      {
        this.activity.currentAuth = auth;
        Message localMessage = new Message();
        localMessage.what = 3;
        this.activity.mainHandler.sendMessage(localMessage);
        return;
      }
      // The session is stored before the activity is notified, the reverse of the order
      // LoginActivationCodeCallback uses for type 2001.
      SdkBootstrap.userStoreHelper.handleLoginSuccess(this.activity.context, auth);
      this.activity.onUserLoginSuccess(auth, true);
    }
  }
}
