/*
 * Creates a payment order off the main thread and, on success, loads the returned pay page into
 * the activity's web view. doInBackground picks the account (full login first, else tourist) and
 * sends the activity's order fields to createOrder. If the server answers with an error code, it
 * posts a runnable to the activity's handler that either reroutes the flow (login page, bind page,
 * or a resend of the pay request) or stores a failure result for the calling pid and finishes.
 * Every error path returns null, so onPostExecute then only dismisses the progress dialogs. The
 * trade number and sign key stored on the activity here are what the later pay-result queries
 * send.
 */
package com.obratix.android.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obratix.android.ObraTix;
import com.obratix.android.ErrorMessages;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.GameInfocReporter;
import com.obratix.android.helper.PayFlowHelper;
import com.obratix.android.helper.SdkActivityHelper;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.TouristLoginCache;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.DomainUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;

class CreateOrderTask
  extends AsyncTask<String, Void, String[]>
{
  /**
   * Set on the background thread and read later by the posted runnables, which run on the handler,
   * to choose which check report to send.
   */
  boolean loggedInAsTourist;
  final PaymentActivity activity;
  final CaptchModel captchaModel;
  /**
   * Holds a brace-delimited summary of the error code and message; it is filled in only when
   * createOrder throws and stays empty on success.
   */
  String errorJson = "";
  int errorCode = 0;
  
  CreateOrderTask(PaymentActivity activity, CaptchModel captchaModel)
  {
    this.activity = activity;
    this.captchaModel = captchaModel;
  }
  
  protected String[] doInBackground(String... params)
  {
    try
    {
      // Full login is tested first, so when both flags are true the regular account's token is
      // used and the tourist branch never runs.
      boolean loggedIn = SdkBootstrap.utils.checkIsLogined(this.activity.context);
      this.loggedInAsTourist = SdkBootstrap.utils.checkIsTouristLogined(this.activity.context);
      if (loggedIn)
      {
        String requestUid = String.valueOf(this.activity.payRequest.uid);
        UserParcelable user = new UserCache(this.activity.context).getUser();
        // Prefer the cached account's uid when it is set
        String payUid = requestUid;
        if (user != null)
        {
          payUid = requestUid;
          if (user.uid_long != 0L) {
            payUid = String.valueOf(user.uid_long);
          }
        }
        // The request uid is sent alongside payUid, and the two differ only when the cache holds a
        // nonzero uid_long: for example, request uid 5 with cached uid 77 sends "5" and "77".
        return SdkBootstrap.authApi.createOrder(this.activity, user.access_token, String.valueOf(this.activity.payRequest.uid), payUid, this.activity.userName, this.activity.roleName, this.activity.outTradeNo, this.activity.money, this.activity.gameMoney, this.activity.itemName, this.activity.payRequest.item_desc, this.activity.payRequest.extension_info, this.activity.notifyUrl, this.activity.orderSign, this.captchaModel);
      }
      if (this.loggedInAsTourist)
      {
        String requestUid = String.valueOf(this.activity.payRequest.uid);
        TouristUserParceable touristUser = new TouristLoginCache(this.activity.context).getTouristUser();
        String payUid = requestUid;
        if (touristUser != null)
        {
          payUid = requestUid;
          if (touristUser.uid_long != 0L) {
            payUid = String.valueOf(touristUser.uid_long);
          }
        }
        return SdkBootstrap.authApi.createOrder(this.activity, touristUser.access_token, String.valueOf(this.activity.payRequest.uid), payUid, this.activity.userName, this.activity.roleName, this.activity.outTradeNo, this.activity.money, this.activity.gameMoney, this.activity.itemName, this.activity.payRequest.item_desc, this.activity.payRequest.extension_info, this.activity.notifyUrl, this.activity.orderSign, this.captchaModel);
      }
      // With neither login state, no request is made and onPostExecute only dismisses the dialogs.
      return null;
    }
    catch (final ObraTixExceptionCode code)
    {
      try
      {
        // The failure report is best-effort: anything it throws is swallowed so that the error
        // handling below still runs.
        this.activity.reporter.reportOrder(1, this.activity.money, this.activity.userName, this.activity.roleName, this.activity.gameMoney, this.activity.bsTradeNo, this.activity.outTradeNo, this.activity.itemName, code.mCode, this.activity.orderSign, code.getErrorMessage(), "", "server_request_failed", "");
      }
      catch (Throwable ignored) {}
      int mCode = code.mCode;
      LogUtils.printExceptionStackTrace(code);
      this.errorCode = code.mCode;
      StringBuilder builder = new StringBuilder();
      builder.append("{result:-1,error_code:");
      builder.append(code.mCode);
      builder.append(",error_msg:");
      builder.append(code.getMessage());
      builder.append("}");
      this.errorJson = builder.toString();
      // UI work goes through the activity's handler because doInBackground runs off the main
      // thread; each special code posts its action and returns null.
      if (mCode == -15)
      {
        this.activity.handler.post(new Runnable()
        {
          public void run()
          {
            if (!CreateOrderTask.this.loggedInAsTourist) {
              new GameInfocReporter(CreateOrderTask.this.activity.context).reportCheck("1", "1", "0", "doPaySubmit", "resTourist");
            }
            PayFlowHelper.showLoginPage(CreateOrderTask.this.activity, CreateOrderTask.this.activity.extras);
            CreateOrderTask.this.activity.showCancelOnDestroy = false;
            CreateOrderTask.this.activity.finish();
          }
        });
        return null;
      }
      // Codes 200000 and 200001 both retry through the activity's sendPayRequest and differ only
      // in the boolean passed.
      if (mCode == 200000)
      {
        this.activity.handler.post(new Runnable()
        {
          public void run()
          {
            CreateOrderTask.this.activity.sendPayRequest(false);
          }
        });
        return null;
      }
      if (mCode == 200001)
      {
        this.activity.handler.post(new Runnable()
        {
          public void run()
          {
            CreateOrderTask.this.activity.sendPayRequest(true);
          }
        });
        return null;
      }
      if (mCode == 200003)
      {
        this.activity.handler.post(new Runnable()
        {
          public void run()
          {
            if (!CreateOrderTask.this.loggedInAsTourist) {
              new GameInfocReporter(CreateOrderTask.this.activity.context).reportCheck("1", "1", "0", "doPaySubmit", "resTourist");
            }
            PayFlowHelper.showBindPage(CreateOrderTask.this.activity, CreateOrderTask.this.activity.extras);
            CreateOrderTask.this.activity.showCancelOnDestroy = false;
            CreateOrderTask.this.activity.finish();
          }
        });
        return null;
      }
      // Any other code ends the payment: the tourist check is reported, a result string is stored
      // for the calling pid, the activity is released, and a toast shows the message with
      // errorCode.
      this.activity.handler.post(new Runnable()
      {
        public void run()
        {
          if (CreateOrderTask.this.loggedInAsTourist) {
            new GameInfocReporter(CreateOrderTask.this.activity.context).reportCheck("1", "0", "1", "doPaySubmit", "resTourist");
          }
          StringBuilder resultBuilder = new StringBuilder();
          // Only -5 keeps the server's own code and message in the stored result. Every other code
          // reaches the caller as 2001 with its stock message, while the toast still shows the
          // real code.
          if (code.mCode == -5)
          {
            resultBuilder.append("{result:-1,error_code:");
            resultBuilder.append(code.mCode);
            resultBuilder.append(",error_msg:");
            resultBuilder.append(code.getErrorMessage());
          }
          else
          {
            resultBuilder.append("{result:-1,error_code:2001,error_msg:");
            resultBuilder.append(ErrorMessages.getMessage(2001));
          }
          resultBuilder.append("}");
          String result = resultBuilder.toString();
          SdkActivityHelper.pidResults.put(CreateOrderTask.this.activity.callingPid, result);
          CreateOrderTask.this.activity.releaseAndFinish();
          ToastUtils.showToast(CreateOrderTask.this.activity.context, "支付失败，" + code.getErrorMessage() + "(" + CreateOrderTask.this.errorCode + ")");
        }
      });
    }
    return null;
  }
  
  protected void onPostExecute(String[] result)
  {
    // A success array needs at least three entries: the pay URL, the trade number and the WeChat
    // app id. A fourth entry, the sign key, is optional.
    if ((result != null) && (result.length >= 3))
    {
      this.activity.loginHintLayout.setVisibility(0);
      String payUrl = result[0];
      String tradeNo = result[1];
      this.activity.extraData = result[1];
      SdkSettings.wxAppId = result[2];
      // With exactly three entries, result[3] throws ArrayIndexOutOfBoundsException, which is
      // caught here, so signKey and the reporter's request id keep their previous values.
      try
      {
        this.activity.signKey = result[3];
        this.activity.reporter.setRequestId(this.activity.signKey);
      }
      catch (Throwable ignored) {}
      this.activity.channelTag = DomainUtils.getDomain(payUrl);
      boolean wechatSupported;
      // WeChat is offered only when the server returned an app id and the activity reports WeChat
      // as available.
      if (!TextUtils.isEmpty(SdkSettings.wxAppId)) {
        wechatSupported = this.activity.isWeChatAvailable();
      } else {
        wechatSupported = false;
      }
      // For example, payUrl "pay?o=9" with no app id becomes
      // "pay?o=9&supportSdk=alipay&version=<sdk>&isSupportWechat=false", and then "&accessKey="
      // plus the token is appended. Because the parameters are joined with "&", they attach to the
      // query string already in payUrl.
      String url = payUrl + "&supportSdk=alipay&version=" + ObraTix.getInstance().sdkVersion() + "&isSupportWechat=" + wechatSupported;
      // Login state is read again here rather than reusing the background result; full login again
      // takes precedence over tourist.
      boolean loggedIn = SdkBootstrap.utils.checkIsLogined(this.activity.context);
      boolean touristLoggedIn = SdkBootstrap.utils.checkIsTouristLogined(this.activity.context);
      UserParcelable user = new UserCache(this.activity.context).getUser();
      TouristUserParceable touristUser = new TouristLoginCache(this.activity.context).getTouristUser();
      if (loggedIn)
      {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("&accessKey=");
        builder.append(user.access_token);
        url = builder.toString();
      }
      else if (touristLoggedIn)
      {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("&accessKey=");
        builder.append(touristUser.access_token);
        url = builder.toString();
      }
      // bsTradeNo is also the trade number that reportOrder sends if a later createOrder call
      // fails.
      this.activity.bsTradeNo = tradeNo;
      // The page is loaded only if the activity was not destroyed while the request was in flight.
      if (!this.activity.destroyed) {
        this.activity.webView.loadUrl(url);
      }
    }
    else if (this.activity.progressDialog != null)
    {
      // On the failure path, the activity's own dialog is dismissed and the field is cleared.
      this.activity.progressDialog.dismiss();
      this.activity.progressDialog = null;
    }
    // The shared progress dialog is dismissed on both success and failure.
    ProgressDialogUtils.dismissProgressDialog();
  }
}
