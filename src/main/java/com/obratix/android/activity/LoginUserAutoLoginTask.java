/*
 * Restores a saved user login in the same way as the tourist auto-login: fetchUserAuth runs in
 * doInBackground, optionally refreshing the token first, and applyAuth handles the result on the
 * UI thread. On a non-refresh run, network failures fall back to the user cached in userDataStore
 * and start a background UserAuthRefresher. Guardian limit codes 500034, 500035, 500037 and 500038
 * post message 12 with tip text to mainHandler and set pendingLoginFlag, which makes applyAuth
 * skip the generic failure toast once. A successful result is saved and recorded, then the
 * after-login page opens.
 */
package com.obratix.android.activity;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.api.UserAuthRefresher;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONObject;

class LoginUserAutoLoginTask extends AsyncTask<UserParcelable, String, ObraTixAuth> {
  String errorMessage;
  int errorCode;
  final Login_RegActivity activity;
  final boolean isRefresh;
  /**
   * Trace of step markers shared with the caller; this task appends to it and sends the whole
   * buffer in its reports.
   */
  final StringBuffer logBuffer;
  
  LoginUserAutoLoginTask(Login_RegActivity paramLogin_RegActivity, boolean paramBoolean, StringBuffer paramStringBuffer) {
    this.activity = paramLogin_RegActivity;
    this.isRefresh = paramBoolean;
    this.logBuffer = paramStringBuffer;
  }
  
  /**
   * Starts from the cached user merged into an auth object, so if the refresh throws, getMyInfo
   * uses that cached access key.
   */
  protected ObraTixAuth fetchUserAuth(UserParcelable... paramVarArgs) {
    UserParcelable userParcelable = paramVarArgs[0];
    ObraTixAuth auth = ObraTixAuth.mergeMyUserinfoCache(userParcelable);
    try {
      if (this.isRefresh)
        auth = SdkBootstrap.authApi.refreshToken(this.activity.context, userParcelable.access_token);
    } catch (Exception exception) {
      LogUtils.printExceptionStackTrace(exception);
    } 
    try {
      // The refresh path keeps the refreshed token fields and merges profile and activation from
      // getMyInfo; the non-refresh path returns getMyInfo's result directly, and unlike the
      // tourist flow no coupon is fetched.
      if (this.isRefresh) {
        ObraTixAuth obraTixAuth = SdkBootstrap.authApi.getMyInfo(this.activity.context, auth.mAccessKey);
        auth.mergeMyInfo(obraTixAuth);
        auth.mActivate = obraTixAuth.mActivate;
        return auth;
      } 
      return SdkBootstrap.authApi.getMyInfo(this.activity.context, userParcelable.access_token);
    } catch (HttpException httpException) {
      // On a refresh, a network error fails the login at once.
      if (this.isRefresh) {
        this.errorMessage = "请检查网络";
        return null;
      } 
      // offline: fall back to the cached user and keep refreshing in the background
      this.activity.currentUser = this.activity.userDataStore.getUser();
      this.activity.stopPollThreads();
      Login_RegActivity.userRefreshThread = new UserAuthRefresher(this.activity.context, this.activity.currentUser);
      Login_RegActivity.userRefreshThread.start();
      // A cached user whose uid is below 1 fails with the network message; otherwise control falls
      // through to the final return built from the cached user.
      if (this.activity.currentUser != null && this.activity.currentUser.uid_long < 1L) {
        this.errorMessage = "请检查网络";
        return null;
      } 
    } catch (IOException iOException) {
      if (this.isRefresh) {
        this.errorMessage = "请检查网络";
        return null;
      } 
      this.activity.currentUser = this.activity.userDataStore.getUser();
      this.activity.stopPollThreads();
      Login_RegActivity.userRefreshThread = new UserAuthRefresher(this.activity.context, this.activity.currentUser);
      Login_RegActivity.userRefreshThread.start();
      if (this.activity.currentUser != null && this.activity.currentUser.uid_long < 1L) {
        this.errorMessage = "请检查网络";
        return null;
      } 
    } catch (ObraTixExceptionCode obraTixExceptionCode) {
      // limit_alert_message from the exception's config fills the %1% slot of the login and daily
      // tips; it stays empty when the config is absent or lacks the key.
      JSONObject jSONObject = obraTixExceptionCode.newConfig;
      String limitMessage = "";
      if (jSONObject != null)
        try {
          limitMessage = jSONObject.optString("limit_alert_message");
        } catch (Throwable throwable) {} 
      LogUtils.printExceptionStackTrace(obraTixExceptionCode);
      this.errorCode = obraTixExceptionCode.mCode;
      this.errorMessage = obraTixExceptionCode.getErrorMessage();
      int i = this.errorCode;
      // Code -101 clears the access token stored for the user, appends two markers, reports the
      // trace and fails.
      if (i == -101) {
        userParcelable = this.activity.userDataStore.getUser();
        userParcelable.access_token = null;
        this.activity.userDataStore.saveUser(userParcelable);
        this.logBuffer.append("_91005").append("_91008");
        (new GameInfocReporter(this.activity.context)).reportEvent(1, this.activity.currentUser.username, this.errorCode, this.logBuffer.toString());
        return null;
      } else if (i == 60005 || i == 60006) {
        this.activity.currentUser = this.activity.userDataStore.getUser();
        if (this.activity.currentUser != null && this.activity.currentUser.uid_long < 1L) {
          this.errorMessage = "请检查网络";
          return null;
        } 
      } else if (i == 500034) {
        String str;
        try {
          str = (String) SdkApiConfig.guardianTips.get(this.errorCode);
        } catch (Throwable throwable) {
          str = SdkApiConfig.guardianTipLoginLimit;
        } 
        if (TextUtils.isEmpty(str))
          str = SdkApiConfig.guardianTipLoginLimit; 
        Message message2 = new Message();
        message2.what = 12;
        try {
          // If replace throws, obj stays unset but the message is still sent.
          message2.obj = str.replace("%1%", limitMessage);
        } catch (Throwable throwable) {}
        this.activity.mainHandler.sendMessage(message2);
        // pendingLoginFlag makes applyAuth return quietly for this null, so message 12 is the
        // notice the user gets instead of the failure toast.
        this.activity.pendingLoginFlag = true;
        this.activity.reportLoginError(this.errorCode + "", limitMessage);
        return null;
      } else if (i == 500035) {
        String str;
        try {
          str = (String) SdkApiConfig.guardianTips.get(this.errorCode);
        } catch (Throwable throwable) {
          str = SdkApiConfig.guardianTipDailyLimit;
        } 
        if (TextUtils.isEmpty(str))
          str = SdkApiConfig.guardianTipDailyLimit; 
        Message message2 = new Message();
        message2.what = 12;
        try {
          message2.obj = str.replace("%1%", limitMessage);
        } catch (Throwable throwable) {}
        this.activity.mainHandler.sendMessage(message2);
        this.activity.pendingLoginFlag = true;
        this.activity.reportLoginError(this.errorCode + "", limitMessage);
        return null;
      } else if (i == 500037) {
        String str;
        try {
          str = (String) SdkApiConfig.guardianTips.get(this.errorCode);
        } catch (Throwable throwable) {
          str = SdkApiConfig.guardianTipFlowLimit;
        } 
        if (TextUtils.isEmpty(str))
          str = SdkApiConfig.guardianTipFlowLimit; 
        Message message2 = new Message();
        message2.what = 12;
        message2.obj = str;
        message2.arg1 = 1;
        this.activity.mainHandler.sendMessage(message2);
        this.activity.pendingLoginFlag = true;
        this.activity.reportLoginError(this.errorCode + "", "");
        return null;
      } else if (i == 500038) {
        String str;
        try {
          str = (String) SdkApiConfig.guardianTips.get(this.errorCode);
        } catch (Throwable throwable) {
          str = SdkApiConfig.guardianTipFlowLimitParental;
        } 
        if (TextUtils.isEmpty(str))
          str = SdkApiConfig.guardianTipFlowLimitParental; 
        Message message2 = new Message();
        message2.what = 12;
        message2.obj = str;
        message2.arg1 = 1;
        this.activity.mainHandler.sendMessage(message2);
        this.activity.pendingLoginFlag = true;
        this.activity.reportLoginError(this.errorCode + "", "");
        return null;
      } else {
        return null;
      } 
    } 
    // Reached only after a non-refresh network fallback or a 60005/60006 code with a usable cache.
    return ObraTixAuth.mergeMyUserinfoCache(this.activity.currentUser);
  }
  
  /**
   * Runs on the UI thread and always dismisses the progress dialog first.
   */
  protected void applyAuth(ObraTixAuth paramObraTixAuth) {
    ProgressDialogUtils.dismissProgressDialog();
    if (paramObraTixAuth == null) {
      // A guardian-limit failure clears the flag and returns, skipping the toast, the login panel
      // and the report.
      if (this.activity.pendingLoginFlag) {
        this.activity.pendingLoginFlag = false;
        return;
      } 
      ToastUtils.showToast(this.activity.context, "登录失败: " + this.errorMessage);
      this.activity.showLoginPanel();
      this.activity.loginReporter = new GameInfocReporter(this.activity.context, "");
      this.activity.loginReporter.reportEvent(1, this.activity.currentUsername, this.errorCode, this.errorMessage);
      return;
    } 
    // A refresh success appends _91006, reports the trace and copies the token, expiries and
    // profile into currentUser; Long.parseLong needs numeric expiry strings.
    if (this.isRefresh) {
      this.logBuffer.append("_91006");
      (new GameInfocReporter(this.activity.context)).reportEvent(0, this.activity.currentUser.username, 0, this.logBuffer.toString());
      this.activity.currentUser.access_token = paramObraTixAuth.mAccessKey;
      this.activity.currentUser.expire_in = Long.parseLong(paramObraTixAuth.mExpires);
      this.activity.currentUser.long_expire_in = Long.parseLong(paramObraTixAuth.mLongExpires);
      this.activity.currentUser.nickname = paramObraTixAuth.mUName;
      this.activity.currentUser.avatar = paramObraTixAuth.mAvatar;
      this.activity.currentUser.s_avatar = paramObraTixAuth.mBig_Avatar;
      if (!TextUtils.isEmpty(paramObraTixAuth.mMid))
        this.activity.currentUser.uid_long = Long.parseLong(paramObraTixAuth.mMid); 
      this.activity.currentAuth = paramObraTixAuth;
      // An inactive account posts message 3 and skips saving; unlike the tourist flows, no
      // panelState is set here.
      if (!this.activity.currentAuth.mActivate) {
        Message message = new Message();
        message.what = 3;
        this.activity.mainHandler.sendMessage(message);
        return;
      } 
    } else {
      // A non-refresh success copies only profile fields and keeps the stored token and expiries.
      this.activity.currentUser.nickname = paramObraTixAuth.mUName;
      this.activity.currentUser.avatar = paramObraTixAuth.mAvatar;
      this.activity.currentUser.s_avatar = paramObraTixAuth.mBig_Avatar;
      if (!TextUtils.isEmpty(paramObraTixAuth.mMid))
        this.activity.currentUser.uid_long = Long.parseLong(paramObraTixAuth.mMid); 
      this.activity.currentAuth = paramObraTixAuth;
      if (!this.activity.currentAuth.mActivate) {
        Message message = new Message();
        message.what = 3;
        // mExpires is overwritten with the cached expiry as text, so expire_in 3600 becomes
        // "3600".
        this.activity.currentAuth.mExpires = String.valueOf(this.activity.currentUser.expire_in);
        this.activity.mainHandler.sendMessage(message);
        return;
      } 
    } 
    // Saving, recording and opening the after-login page happen only once the activation check has
    // passed.
    this.activity.saveUserLogin(this.activity.currentUser, paramObraTixAuth);
    SdkBootstrap.userStoreHelper.recordLogin(this.activity.currentUser, paramObraTixAuth);
    this.activity.openAfterLoginPage();
  }
  
  protected void showToast(String... paramVarArgs) {
    if (paramVarArgs == null)
      return; 
    ToastUtils.showToast(this.activity.context, paramVarArgs[0]);
  }
  
  @Override
  protected ObraTixAuth doInBackground(UserParcelable... paramVarArgs) {
    return fetchUserAuth(paramVarArgs);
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
