/*
 * Queries the server for the WeChat payment status of the current order and reports the outcome
 * through the activity's WeChat callbacks. Its background query matches PayResultQueryTask; only
 * the failure codes differ. Status "0" gives 7002; "2", a null result or an empty status gives
 * 7001; "-1" gives 7004; any other value gives 7114.
 */
package com.obratix.android.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obratix.android.ErrorMessages;
import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.PayResult;
import com.obratix.android.utils.ProgressDialogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class WeChatPayStatusTask
  extends AsyncTask<String, Void, PayResult>
{
  final PaymentActivity activity;
  
  WeChatPayStatusTask(PaymentActivity activity)
  {
    this.activity = activity;
  }
  
  protected PayResult doInBackground(String... params)
  {
    try
    {
      String resultCode = SdkBootstrap.authApi.queryPayResult(this.activity, this.activity.uidString, this.activity.extraData, this.activity.signKey);
      return new PayResult(resultCode, "-9999", "");
    }
    catch (IOException e)
    {
      return new PayResult("-1", "-9999", e.getMessage());
    }
    catch (HttpException e)
    {
      return new PayResult("-1", "-9999", e.getMessage());
    }
    catch (ObraTixExceptionCode code)
    {
      if (code.mCode == -100099) {
        return new PayResult("-1", "" + code.mCode, code.getErrorMessage());
      }
      // A server error other than -100099 leaves the status null, so onPostExecute reports 7001
      // with that server code and message.
      return new PayResult(null, "" + code.mCode, code.getErrorMessage());
    }
  }
  
  protected void onPostExecute(PayResult payResult)
  {
    ProgressDialogUtils.dismissProgressDialog();
    if (payResult == null) {
      this.activity.onWeiPayFailure("微信支付失败", 7001, "-9999", "result_is_null");
    } else {
      if (!TextUtils.isEmpty(payResult.resultCode))
      {
        if (TextUtils.equals("0", payResult.resultCode))
        {
          this.activity.onWeiPayFailure("微信未支付", 7002, payResult.errorCode, payResult.errorMessage);
          return;
        }
        if (TextUtils.equals("1", payResult.resultCode))
        {
          this.activity.onWeiPaySuccess();
          return;
        }
        if (TextUtils.equals("2", payResult.resultCode))
        {
          this.activity.onWeiPayFailure("微信支付失败", 7001, payResult.errorCode, payResult.errorMessage);
          return;
        }
        if (TextUtils.equals("-1", payResult.resultCode))
        {
          this.activity.onWeiPayFailure(ErrorMessages.getMessage(7004), 7004, payResult.errorCode, payResult.errorMessage);
          return;
        }
        this.activity.onWeiPayFailure("微信支付失败", 7114, "-9999", "unknow_error");
        return;
      }
      // Unlike PayResultQueryTask, an empty status here keeps the server's error code and message.
      this.activity.onWeiPayFailure("微信支付失败", 7001, payResult.errorCode, payResult.errorMessage);
    }
  }
}
