/*
 * Runs a token-based login off the UI thread: the background step exchanges the user's access
 * token for an auth object, the progress step shows failure toasts, and the post-execute step
 * routes a successful auth. Failures never escape the task; they become handler messages, toasts
 * and a failure event, and the background step returns null. The background and UI steps share the
 * activity's pendingLoginFlag, which lets a limit message suppress the generic failure toast that
 * follows it.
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
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.utils.ViewUtils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONObject;

class LoginBiliAuthorizeTask extends AsyncTask<UserParcelable, String, ObraTixAuth> {
   final Login_RegActivity activity;

   LoginBiliAuthorizeTask(Login_RegActivity activity) {
      this.activity = activity;
   }

   protected ObraTixAuth login(UserParcelable... users) {
      GameInfocReporter reporter;
      try {
         UserParcelable user = users[0];
         // The auth is also stored on the activity before returning, so it is set there as soon as
         // the call succeeds.
         ObraTixAuth auth = SdkBootstrap.authApi.getAuth(this.activity.context, user.access_token);
         this.activity.currentAuth = auth;
         return auth;
      } catch (ObraTixExceptionCode e) {
         // The server may attach a config object; its limit_alert_message fills the %1%
         // placeholder in limit tips, and an empty string stands in when it is absent.
         JSONObject newConfig = e.newConfig;
         String limitMessage;
         if(newConfig != null) {
            try {
               limitMessage = newConfig.optString("limit_alert_message");
            } catch (Throwable t) {
               limitMessage = "";
            }
         } else {
            limitMessage = "";
         }

         LogUtils.printExceptionStackTrace(e);
         // Login-limit codes show the configured tip through the handler instead of a toast
         if(e.mCode == 500031) {
            // Code 500031 hands off to a UI-thread action instead of a handler message and leaves
            // pendingLoginFlag unset, so the generic failure toast below still appears.
            this.activity.runOnUiThread(new LoginShowPanelAction(this));
         } else if(e.mCode == 500034) {
            // Looks the tip up by code, falling back to the built-in login-limit tip when the
            // lookup throws or yields an empty string.
            String tip;
            try {
               tip = (String)SdkApiConfig.guardianTips.get(e.mCode);
            } catch (Throwable t) {
               tip = SdkApiConfig.guardianTipLoginLimit;
            }

            if(TextUtils.isEmpty(tip)) {
               tip = SdkApiConfig.guardianTipLoginLimit;
            }

            Message message = new Message();
            message.what = 12;

            try {
               // Substitutes the server text, so a tip of play again after %1% with a limit
               // message of 22:00 becomes play again after 22:00; if replace throws, obj stays
               // null.
               message.obj = tip.replace("%1%", limitMessage);
            } catch (Throwable t) {
            }

            this.activity.mainHandler.sendMessage(message);
            // Set before publishProgress below, so showProgress on the UI thread sees it, skips
            // the generic toast and clears it.
            this.activity.pendingLoginFlag = true;
            StringBuilder builder = new StringBuilder();
            this.activity.reportLoginError(builder.append(e.mCode).append("").toString(), limitMessage);
         } else if(e.mCode == 500035) {
            String tip;
            try {
               tip = (String)SdkApiConfig.guardianTips.get(e.mCode);
            } catch (Throwable t) {
               tip = SdkApiConfig.guardianTipDailyLimit;
            }

            if(TextUtils.isEmpty(tip)) {
               tip = SdkApiConfig.guardianTipDailyLimit;
            }

            Message message = new Message();
            message.what = 12;

            try {
               message.obj = tip.replace("%1%", limitMessage);
            } catch (Throwable t) {
            }

            this.activity.mainHandler.sendMessage(message);
            this.activity.pendingLoginFlag = true;
            StringBuilder builder = new StringBuilder();
            this.activity.reportLoginError(builder.append(e.mCode).append("").toString(), limitMessage);
         } else if(e.mCode == 500037) {
            String configuredTip;
            try {
               configuredTip = (String)SdkApiConfig.guardianTips.get(e.mCode);
            } catch (Throwable t) {
               configuredTip = SdkApiConfig.guardianTipFlowLimit;
            }

            String tip;
            if(TextUtils.isEmpty(configuredTip)) {
               tip = SdkApiConfig.guardianTipFlowLimit;
            } else {
               tip = configuredTip;
            }

            Message message = new Message();
            message.what = 12;
            message.obj = tip;
            // Flow-limit codes 500037 and 500038 send the tip without placeholder substitution,
            // mark the message with arg1 = 1, and report an empty message.
            message.arg1 = 1;
            this.activity.mainHandler.sendMessage(message);
            this.activity.pendingLoginFlag = true;
            StringBuilder builder = new StringBuilder();
            this.activity.reportLoginError(builder.append(e.mCode).append("").toString(), "");
         } else if(e.mCode == 500038) {
            String configuredTip;
            try {
               configuredTip = (String)SdkApiConfig.guardianTips.get(e.mCode);
            } catch (Throwable t) {
               configuredTip = SdkApiConfig.guardianTipFlowLimitParental;
            }

            String tip;
            if(TextUtils.isEmpty(configuredTip)) {
               tip = SdkApiConfig.guardianTipFlowLimitParental;
            } else {
               tip = configuredTip;
            }

            Message message = new Message();
            message.what = 12;
            message.obj = tip;
            message.arg1 = 1;
            this.activity.mainHandler.sendMessage(message);
            this.activity.pendingLoginFlag = true;
            StringBuilder builder = new StringBuilder();
            this.activity.reportLoginError(builder.append(e.mCode).append("").toString(), "");
         }

         // Runs for every coded failure, including codes not matched above, which therefore get
         // only this toast and the event.
         this.publishProgress(new String[]{"登录失败: " + e.getErrorMessage()});
         this.activity.loginReporter = new GameInfocReporter(this.activity.context, "");
         reporter = this.activity.loginReporter;
         String access_token = this.activity.currentUser.access_token;
         int mCode = e.mCode;
         String errorMessage = e.getErrorMessage();
         // Event 1 records the failed login with the current user's access token and the server
         // code.
         reporter.reportEvent(1, access_token, mCode, errorMessage);
      } catch (HttpException | IOException e) {
         this.publishProgress(new String[]{"登录失败: 请检查网络"});
         this.activity.loginReporter = new GameInfocReporter(this.activity.context, "");
         reporter = this.activity.loginReporter;
         String access_token = this.activity.currentUser.access_token;
         int mCode = -1;
         String errorMessage = e.getMessage();
         reporter.reportEvent(1, access_token, mCode, errorMessage);
      }

      // Reached only after a caught failure; a null result makes onLoginFinished just close the
      // progress dialog.
      return null;
   }

   protected void onLoginFinished(ObraTixAuth auth) {
      ProgressDialogUtils.dismissProgressDialog();
      if(auth != null) {
         // Three outcomes, checked in order: the state check shows the success tip, an inactive
         // account sends handler message 3, and only an active account completes the login.
         if(ViewUtils.isStateValid(auth.h5_paid_download, auth.h5_paid_download_sameSign)) {
            this.activity.showTipSuccess();
         } else if(!auth.mActivate) {
            Message message = new Message();
            message.what = 3;
            this.activity.mainHandler.sendMessage(message);
         } else {
            // The stored credentials are cleared before onUserLoginSuccess, and
            // currentUser.username then takes whatever currentUsername holds after that call
            // before the user is saved with the auth.
            this.activity.currentUsername = "";
            this.activity.currentPassword = "";
            this.activity.onUserLoginSuccess(auth, false);
            this.activity.currentUser.username = this.activity.currentUsername;
            SdkBootstrap.userStoreHelper.handleLoginResult(this.activity.currentUser, auth);
         }
      }
   }

   protected void showProgress(String... messages) {
      // A null array or a pending limit message suppresses the toast; clearing the flag here
      // limits it to one failure.
      if(messages == null || this.activity.pendingLoginFlag) {
         this.activity.pendingLoginFlag = false;
      } else {
         ToastUtils.showToast(this.activity.context, messages[0]);
      }
   }

   @Override
   protected ObraTixAuth doInBackground(UserParcelable... users) {
      return login(users);
   }

   @Override
   protected void onPostExecute(ObraTixAuth auth) {
      onLoginFinished(auth);
   }

   @Override
   protected void onProgressUpdate(String... messages) {
      showProgress(messages);
   }
}
