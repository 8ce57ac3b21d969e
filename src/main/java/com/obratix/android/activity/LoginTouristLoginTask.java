/*
 * Runs a tourist login in the background with the string passed to execute and applies the result
 * to Login_RegActivity. requestAuth runs in doInBackground and stores the auth in currentAuth. A
 * tourist limit, an inactive account or a -105 code is handed to mainHandler as a message, and
 * requestAuth returns null. Other errors are reported and published as a toast through
 * onProgressUpdate. On the UI thread, applyAuth reports success and calls onTouristAuthSuccess
 * only for a non-null auth.
 */
package com.obratix.android.activity;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;

class LoginTouristLoginTask extends AsyncTask<String, String, ObraTixAuth> {
  String errorMessage;
  
  final Login_RegActivity activity;
  
  LoginTouristLoginTask(Login_RegActivity paramLogin_RegActivity) {
    this.activity = paramLogin_RegActivity;
  }
  
  protected ObraTixAuth requestAuth(String... paramVarArgs) {
    // The input string is kept in errorMessage and used as the touristLogin argument; in this
    // class the field serves only that purpose.
    this.errorMessage = paramVarArgs[0];
    try {
      ObraTixAuth obraTixAuth = SdkBootstrap.authApi.touristLogin(this.activity.context, this.errorMessage);
      this.activity.currentAuth = obraTixAuth;
      // The limit and inactive cases are signalled through mainHandler messages, so null is
      // returned and applyAuth does nothing beyond dismissing progress.
      if (1 == this.activity.currentAuth.tour_limit_status && !TextUtils.isEmpty(this.activity.currentAuth.tour_limit_message)) {
        Message message = new Message();
        message.what = 13;
        message.obj = this.activity.currentAuth.tour_limit_message;
        this.activity.mainHandler.sendMessage(message);
        return null;
      } 
      if (!obraTixAuth.mActivate) {
        // panelState 8 marks the inactive case for a fresh tourist login; the tourist auto-login
        // flow uses 9.
        this.activity.panelState = 8;
        Message message = new Message();
        message.what = 3;
        this.activity.mainHandler.sendMessage(message);
        return null;
      } 
      return obraTixAuth;
    } catch (ObraTixExceptionCode obraTixExceptionCode) {
      LogUtils.printExceptionStackTrace(obraTixExceptionCode);
      int i = obraTixExceptionCode.mCode;
      String message = obraTixExceptionCode.getErrorMessage();
      // Code -105 toasts on the UI thread only while a captcha is showing and clears that flag,
      // then posts message 1001 without reporting a failure.
      if (obraTixExceptionCode.mCode == -105) {
        if (this.activity.captchaShowing) {
          this.activity.runOnUiThread(new LoginTouristErrorToast(this, message));
          this.activity.captchaShowing = false;
        } 
        Message message1 = new Message();
        message1.what = 1001;
        this.activity.mainHandler.sendMessage(message1);
        return null;
      } 
      // Any other code records a register-failure report and publishes the message for
      // onProgressUpdate to toast.
      this.activity.loginReporter = new GameInfocReporter(this.activity.context, "");
      this.activity.loginReporter.reportRegister(1, "", i, message);
      publishProgress(new String[] { "登录失败: " + message });
      return null;
    } 
  }
  
  protected void applyAuth(ObraTixAuth paramObraTixAuth) {
    ProgressDialogUtils.dismissProgressDialog();
    if (paramObraTixAuth != null) {
      this.activity.loginReporter = new GameInfocReporter(this.activity.context, "");
      this.activity.loginReporter.reportRegister(0, "", 0, "");
      this.activity.currentAuth = paramObraTixAuth;
      this.activity.onTouristAuthSuccess(this.activity.currentAuth);
    } 
  }
  
  protected void showToast(String... paramVarArgs) {
    if (paramVarArgs == null)
      return; 
    ToastUtils.showToast(this.activity.context, paramVarArgs[0]);
  }
  
  @Override
  protected ObraTixAuth doInBackground(String... paramVarArgs) {
    return requestAuth(paramVarArgs);
  }
  
  @Override
  protected void onPostExecute(ObraTixAuth paramObraTixAuth) {
    applyAuth(paramObraTixAuth);
  }
  
  @Override
  protected void onProgressUpdate(String... paramVarArgs) {
    showToast(paramVarArgs);
  }
}
