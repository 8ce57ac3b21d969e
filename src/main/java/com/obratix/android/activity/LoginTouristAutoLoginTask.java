/*
 * Restores a tourist login in the background: doInBackground fetches or refreshes the auth through
 * fetchTouristAuth, and onPostExecute passes the result to applyTouristAuth on the UI thread. A
 * null result means failure, and errorMessage and errorCode are kept for the toast and report.
 * When isRefresh is set, the token is refreshed first and the new token values are copied into the
 * activity's currentTourist; otherwise only profile fields are copied. On a non-refresh run,
 * network failures fall back to the tourist cached in touristDataStore and start a background
 * TouristAuthRefresher.
 */
package com.obratix.android.activity;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.api.TouristAuthRefresher;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class LoginTouristAutoLoginTask extends AsyncTask<TouristUserParceable, String, ObraTixAuth> {
  /**
   * Set by the background step on failure and read by applyTouristAuth for the failure toast and
   * report.
   */
  String errorMessage;
  
  /**
   * Server code taken from ObraTixExceptionCode; it stays 0 on network failures, and the failure
   * report then sends that 0.
   */
  int errorCode;
  
  final Login_RegActivity activity;
  
  /**
   * Selects the refresh path: refresh the token first, then merge fresh profile data into the
   * refreshed auth.
   */
  final boolean isRefresh;
  
  /**
   * Trace of step markers shared with the caller; this task appends markers and sends the whole
   * buffer in its reports.
   */
  final StringBuffer logBuffer;
  
  LoginTouristAutoLoginTask(Login_RegActivity paramLogin_RegActivity, boolean paramBoolean, StringBuffer paramStringBuffer) {
    this.activity = paramLogin_RegActivity;
    this.isRefresh = paramBoolean;
    this.logBuffer = paramStringBuffer;
  }
  
  /**
   * Starts from the cached tourist merged into an auth object, so if the refresh throws, getMyInfo
   * below uses that cached access key.
   */
  protected ObraTixAuth fetchTouristAuth(TouristUserParceable... paramVarArgs) {
    TouristUserParceable touristUserParceable = paramVarArgs[0];
    ObraTixAuth auth = ObraTixAuth.mergeTouristUserinfoCacheWithUser(touristUserParceable);
    // A failed refresh is only logged and does not stop the login attempt.
    try {
      if (this.isRefresh)
        auth = SdkBootstrap.authApi.refreshToken(this.activity.context, touristUserParceable.access_token); 
    } catch (Exception exception) {
      LogUtils.printExceptionStackTrace(exception);
    } 
    try {
      // The refresh path keeps the refreshed token fields and merges profile and activation state
      // from getMyInfo; the non-refresh path replaces auth with getMyInfo's result outright.
      if (this.isRefresh) {
        ObraTixAuth obraTixAuth = SdkBootstrap.authApi.getMyInfo(this.activity.context, auth.mAccessKey);
        auth.mergeMyInfo(obraTixAuth);
        auth.mActivate = obraTixAuth.mActivate;
      } else {
        auth = SdkBootstrap.authApi.getMyInfo(this.activity.context, touristUserParceable.access_token);
      } 
      // Both paths fetch coupon info with the tourist's uid and nickname; a failure here is caught
      // by the same handlers as getMyInfo.
      auth.mCoupon = SdkBootstrap.authApi.getCoupon(this.activity.context, String.valueOf(touristUserParceable.uid_long), touristUserParceable.nickname, 1);
      return auth;
    } catch (HttpException httpException) {
      // On a refresh, a network error fails the login at once.
      if (this.isRefresh) {
        this.errorMessage = "请检查网络";
        return null;
      } 
      // offline: fall back to the cached tourist and keep refreshing in the background
      this.activity.currentTourist = this.activity.touristDataStore.getTouristUser();
      this.activity.stopPollThreads();
      Login_RegActivity.touristRefreshThread = new TouristAuthRefresher(this.activity.context, this.activity.currentTourist);
      Login_RegActivity.touristRefreshThread.start();
      // A cached tourist whose uid is below 1 fails with the network message; a null cache or a
      // uid of 1 or more falls through to the cache-based return at the end.
      if (this.activity.currentTourist != null && this.activity.currentTourist.uid_long < 1L) {
        this.errorMessage = "请检查网络";
        return null;
      } 
    } catch (IOException iOException) {
      if (this.isRefresh) {
        this.errorMessage = "请检查网络";
        return null;
      } 
      this.activity.currentTourist = this.activity.touristDataStore.getTouristUser();
      this.activity.stopPollThreads();
      Login_RegActivity.touristRefreshThread = new TouristAuthRefresher(this.activity.context, this.activity.currentTourist);
      Login_RegActivity.touristRefreshThread.start();
      if (this.activity.currentTourist != null && this.activity.currentTourist.uid_long < 1L) {
        this.errorMessage = "请检查网络";
        return null;
      } 
    } catch (ObraTixExceptionCode obraTixExceptionCode) {
      LogUtils.printExceptionStackTrace(obraTixExceptionCode);
      this.errorCode = obraTixExceptionCode.mCode;
      this.errorMessage = obraTixExceptionCode.getErrorMessage();
      int i = this.errorCode;
      // Code -101 appends two markers, reports the failure with the whole trace and fails.
      if (i == -101) {
        this.logBuffer.append("_91005");
        this.logBuffer.append("_91007");
        (new GameInfocReporter(this.activity.context)).reportEvent(1, this.activity.currentTourist.nickname, this.errorCode, this.logBuffer.toString());
        return null;
      } 
      // Codes 60005 and 60006 reload the cached tourist but, unlike network errors, start no
      // refresher; every other code fails with the server message.
      if (i == 60005 || i == 60006) {
        this.activity.currentTourist = this.activity.touristDataStore.getTouristUser();
        if (this.activity.currentTourist != null && this.activity.currentTourist.uid_long < 1L) {
          this.errorMessage = "请检查网络";
          return null;
        } 
      } else {
        return null;
      } 
    } 
    // Reached only after a non-refresh network fallback or a 60005/60006 code with a usable cache,
    // so the result is rebuilt from currentTourist.
    return ObraTixAuth.mergeTouristUserinfoCacheWithUser(this.activity.currentTourist);
  }
  
  /**
   * Runs on the UI thread with the background result.
   */
  protected void applyTouristAuth(ObraTixAuth paramObraTixAuth) {
    // On failure it dismisses progress, toasts the error, reopens the login panel and records the
    // failure in a new loginReporter.
    if (paramObraTixAuth == null) {
      ProgressDialogUtils.dismissProgressDialog();
      ToastUtils.showToast(this.activity.context, "登录失败: " + this.errorMessage);
      this.activity.showLoginPanel();
      this.activity.loginReporter = new GameInfocReporter(this.activity.context, "");
      this.activity.loginReporter.reportEvent(1, this.activity.currentTourist.nickname, this.errorCode, this.errorMessage);
    } else {
      // A refresh success reports the trace with marker _91006, then copies the new token, both
      // expiries and the profile into currentTourist; mExpires and mLongExpires must be numeric
      // strings for Long.parseLong.
      if (this.isRefresh) {
        this.logBuffer.append("_91006");
        GameInfocReporter gameInfocReporter = new GameInfocReporter(this.activity.context);
        gameInfocReporter.reportEvent(0, this.activity.currentTourist.nickname, 0, this.logBuffer.toString());
        this.activity.currentTourist.access_token = paramObraTixAuth.mAccessKey;
        this.activity.currentTourist.expire_in = Long.parseLong(paramObraTixAuth.mExpires);
        this.activity.currentTourist.long_expire_in = Long.parseLong(paramObraTixAuth.mLongExpires);
        this.activity.currentTourist.nickname = paramObraTixAuth.mUName;
        this.activity.currentTourist.avatar = paramObraTixAuth.mAvatar;
        this.activity.currentTourist.s_avatar = paramObraTixAuth.mBig_Avatar;
        this.activity.currentTourist.realname_verified = paramObraTixAuth.realname_verified;
        // The uid is overwritten only when the server returned a non-empty mMid.
        if (!TextUtils.isEmpty(paramObraTixAuth.mMid))
          this.activity.currentTourist.uid_long = Long.parseLong(paramObraTixAuth.mMid); 
        this.activity.currentAuth = paramObraTixAuth;
        // Limit status 1 with a message opens the tourist-limit screen and stops before saving.
        if (1 == this.activity.currentAuth.tour_limit_status && !TextUtils.isEmpty(this.activity.currentAuth.tour_limit_message)) {
          ProgressDialogUtils.dismissProgressDialog();
          this.activity.openTouristLimit(this.activity.currentAuth.tour_limit_message, "", "", "");
          return;
        } 
        // An inactive account sets panelState 9 and posts message 3 to mainHandler instead of
        // saving.
        if (!this.activity.currentAuth.mActivate) {
          ProgressDialogUtils.dismissProgressDialog();
          this.activity.panelState = 9;
          Message message = new Message();
          message.what = 3;
          this.activity.mainHandler.sendMessage(message);
          return;
        } 
      } else {
        // A non-refresh success copies only profile fields; the token and expiries already in
        // currentTourist are kept.
        this.activity.currentTourist.nickname = paramObraTixAuth.mUName;
        this.activity.currentTourist.avatar = paramObraTixAuth.mAvatar;
        this.activity.currentTourist.s_avatar = paramObraTixAuth.mBig_Avatar;
        this.activity.currentTourist.realname_verified = paramObraTixAuth.realname_verified;
        if (!TextUtils.isEmpty(paramObraTixAuth.mMid))
          this.activity.currentTourist.uid_long = Long.parseLong(paramObraTixAuth.mMid); 
        this.activity.currentAuth = paramObraTixAuth;
        if (1 == this.activity.currentAuth.tour_limit_status && !TextUtils.isEmpty(this.activity.currentAuth.tour_limit_message)) {
          ProgressDialogUtils.dismissProgressDialog();
          this.activity.openTouristLimit(this.activity.currentAuth.tour_limit_message, "", "", "");
          return;
        } 
        if (!this.activity.currentAuth.mActivate) {
          ProgressDialogUtils.dismissProgressDialog();
          this.activity.panelState = 9;
          Message message = new Message();
          message.what = 3;
          this.activity.mainHandler.sendMessage(message);
          return;
        } 
      } 
      // Reached only when neither the limit check nor the activation check stopped the flow.
      this.activity.saveTouristLogin(this.activity.currentTourist, paramObraTixAuth);
    } 
  }
  
  /**
   * A null array is ignored; otherwise only the first string is shown.
   */
  protected void showToast(String... paramVarArgs) {
    if (paramVarArgs == null)
      return; 
    ToastUtils.showToast(this.activity.context, paramVarArgs[0]);
  }
  
  @Override
  protected ObraTixAuth doInBackground(TouristUserParceable... paramVarArgs) {
    return fetchTouristAuth(paramVarArgs);
  }
  
  @Override
  protected void onPostExecute(ObraTixAuth paramObraTixAuth) {
    applyTouristAuth(paramObraTixAuth);
  }
  
  @Override
  protected void onProgressUpdate(String... paramVarArgs) {
    showToast(paramVarArgs);
  }
}
