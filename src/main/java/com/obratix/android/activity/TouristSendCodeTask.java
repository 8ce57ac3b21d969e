/*
 * Background task that requests an SMS verification code through SdkBootstrap.authApi and reports
 * back to the tourist activity. doInBackground runs sendCode, and toasts go through
 * publishProgress to onProgressUpdate on the UI thread. onPostExecute dismisses the progress
 * dialog and re-enables the get-code button on success and on failure alike. Success sends handler
 * message 1002; error -105 sends 1001 instead.
 */
package com.obratix.android.activity;

import android.os.AsyncTask;
import android.os.Message;
import android.widget.TextView;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;

class TouristSendCodeTask extends AsyncTask<String, String, String> {
   final TouristActivity activity;
   final String phone;
   final String captcha;
   final String smsType;
   final String extraData;
   /**
    * Field that decides whether the countdown starts.
    */
   final TextView phoneInput;

   TouristSendCodeTask(TouristActivity var1, String var2, String var3, String var4, String var5, TextView var6) {
      this.activity = var1;
      this.phone = var2;
      this.captcha = var3;
      this.smsType = var4;
      this.extraData = var5;
      this.phoneInput = var6;
   }

   /**
    * Runs off the main thread and posts UI work only through publishProgress, runOnUiThread or the
    * activity handler.
    */
   protected String sendCode(String... var1) {
      StringBuilder var8;
      Message var10;
      try {
         SdkBootstrap.authApi.sendVerifyCode(this.activity.context, this.phone, this.captcha, this.smsType, this.extraData);
         this.publishProgress(new String[]{"已发送验证码"});
         var10 = new Message();
         var10.what = 1002;
         this.activity.handler.sendMessage(var10);
         // Reference comparison: the countdown starts only when the caller passed the activity's
         // accountInput field itself.
         if (this.phoneInput == this.activity.accountInput) {
            this.activity.codeCountdown.start();
         }
      } catch (ObraTixExceptionCode var9) {
         String var2 = var9.getErrorMessage();
         if (var9.mCode == -105) {
            // After a captcha was shown, a -105 error adds one toast on the UI thread and clears
            // captchaShown; the captcha panel message 1001 is sent either way.
            if (this.activity.captchaShown) {
               this.activity.runOnUiThread(new TouristSendCodeToast(this, var2));
               this.activity.captchaShown = false;
            }

            var10 = new Message();
            var10.what = 1001;
            this.activity.handler.sendMessage(var10);
         } else {
            var8 = new StringBuilder();
            var8.append("获取验证码失败，");
            var8.append(var2);
            // Other error codes show a prefixed failure message built with the error text.
            this.publishProgress(new String[]{var8.toString()});
         }
      }

      // Always returns null; onSendFinished ignores the result.
      return null;
   }

   protected void onSendFinished(String var1) {
      ProgressDialogUtils.dismissProgressDialog();
      this.activity.getCodeButton.setClickable(true);
   }

   protected void showToastMessage(String... var1) {
      // Only the first string is shown; every publishProgress call here passes exactly one.
      if (var1 != null) {
         String var2 = var1[0];
         ToastUtils.showToast(this.activity.context, var2);
      }
   }

   @Override
   protected String doInBackground(String... var1) {
      return this.sendCode(var1);
   }

   @Override
   protected void onPostExecute(String var1) {
      this.onSendFinished(var1);
   }

   @Override
   protected void onProgressUpdate(String... var1) {
      this.showToastMessage(var1);
   }
}
