/*
 * Handles the request that fetches a web captcha. On success, it hides the activity's content
 * panel and opens CaptchaWebActivity with the returned CaptchaInfo, isLogin and the value 1. A
 * null bundle or a failure shows a fixed error toast instead. Each outcome replaces
 * activity.loginReporter and reports an event, logging rather than rethrowing any exception from
 * that step, and both methods dismiss the progress dialog.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;

class LoginWebCaptchaCallback
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity activity;
  /**
   * Forwarded unchanged to CaptchaWebActivity.goWebActivity; this class does not otherwise read
   * it.
   */
  final boolean isLogin;
  
  LoginWebCaptchaCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext, boolean paramBoolean)
  {
    super(paramContext);
    this.activity = paramLogin_RegActivity;
    this.isLogin = paramBoolean;
  }
  
  @Override
  public void onFailed(Bundle paramBundle)
  {
    // Dismissed before anything else, so the dialog closes regardless of how the report below
    // goes.
    ProgressDialogUtils.dismissProgressDialog();
    ToastUtils.showToast(this.activity.context, "\u83b7\u53d6\u5b89\u5168\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
    try
    {
      int i = paramBundle.getInt("e_code");
      String message = paramBundle.getString("message");
      this.activity.loginReporter = new GameInfocReporter(this.activity.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
      // The "----start_captcha" suffix separates this failure report from other reportEvent
      // failure calls built with the same reporter fields.
      this.activity.loginReporter.reportEvent(1, this.activity.currentUsername, i, message + "----start_captcha");
    }
    catch (Throwable localThrowable)
    {
      LogUtils.printThrowableStackTrace(localThrowable, true);
    }
  }
  
  @Override
  public void onSuccess(Bundle paramBundle)
  {
    if (paramBundle != null)
    {
      // Visibility 4 is View.INVISIBLE, so the panel is hidden but keeps its layout space while
      // the captcha page is open.
      this.activity.contentPanel.setVisibility(4);
      CaptchaInfo captchaInfo = (CaptchaInfo)paramBundle.getParcelable("captchResult");
      CaptchaWebActivity.goWebActivity(this.activity, captchaInfo, this.isLogin, 1);
      try
      {
        this.activity.loginReporter = new GameInfocReporter(this.activity.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
        this.activity.loginReporter.reportEvent(0, this.activity.currentUsername, 0, "");
      }
      catch (Throwable localThrowable)
      {
        LogUtils.printThrowableStackTrace(localThrowable, true);
      }
    }
    else
    {
      ToastUtils.showToast(this.activity.context, "\u83b7\u53d6\u5b89\u5168\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
      try
      {
        this.activity.loginReporter = new GameInfocReporter(this.activity.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
        // With no server code available for a null bundle, -8888 and "bundle is null" are reported
        // as its error code and detail.
        this.activity.loginReporter.reportEvent(1, this.activity.currentUsername, -8888, "bundle is null");
      }
      catch (Throwable localThrowable)
      {
        LogUtils.printThrowableStackTrace(localThrowable, true);
      }
    }
    // Runs after either branch, so the dialog also closes when the bundle was null.
    ProgressDialogUtils.dismissProgressDialog();
  }
}
