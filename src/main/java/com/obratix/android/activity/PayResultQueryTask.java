/*
 * Asks the server for the outcome of the order created earlier, using the trade number and sign
 * key stored on the activity. The answer is turned into the activity's Alipay or WeChat success or
 * failure callback, depending on payType. Network errors and one specific server code both become
 * the "-1" status, which is reported as error 7004.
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

class PayResultQueryTask
  extends AsyncTask<String, Void, PayResult>
{
  final PaymentActivity activity;
  /**
   * A value of 0 routes results to the Alipay callbacks; any other value routes them to the WeChat
   * ones.
   */
  final int payType;
  
  PayResultQueryTask(PaymentActivity activity, int payType)
  {
    this.activity = activity;
    this.payType = payType;
  }
  
  protected PayResult doInBackground(String... params)
  {
    try
    {
      String resultCode = SdkBootstrap.authApi.queryPayResult(this.activity, this.activity.uidString, this.activity.extraData, this.activity.signKey);
      // The server's reply is itself the status code, and "-9999" is passed as the placeholder
      // error code.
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
      // Code -100099 is handled like a network failure ("-1"). Any other server code leaves the
      // status null, which onPostExecute treats as an empty status.
      if (code.mCode == -100099) {
        return new PayResult("-1", "" + code.mCode, code.getErrorMessage());
      }
      return new PayResult(null, "" + code.mCode, code.getErrorMessage());
    }
  }
  
  protected void onPostExecute(PayResult payResult)
  {
    ProgressDialogUtils.dismissProgressDialog();
    // Both branches map statuses the same way: "1" succeeds, "0" and "2" fail with the server's
    // code and message, "-1" fails with 7004, and any other non-empty value fails as
    // "unknow_error".
    if (this.payType == 0)
    {
      if (payResult == null) {
        this.activity.onFailure("支付宝交易失败", 5701, "quickpay_alipay", "-9999", "result_is_null");
      } else if (TextUtils.isEmpty(payResult.resultCode)) {
        // An empty or null status drops the exception's code and message and reports "-9999" with
        // a blank message.
        this.activity.onFailure("支付宝交易失败", 5701, "quickpay_alipay", "-9999", "");
      } else if (TextUtils.equals("0", payResult.resultCode)) {
        this.activity.onFailure("支付宝交易失败", 5701, "quickpay_alipay", payResult.errorCode, payResult.errorMessage);
      } else if (TextUtils.equals("1", payResult.resultCode)) {
        this.activity.onSuccess("quickpay_alipay");
      } else if (TextUtils.equals("2", payResult.resultCode)) {
        this.activity.onFailure("支付宝交易失败", 5701, "quickpay_alipay", payResult.errorCode, payResult.errorMessage);
      } else if (TextUtils.equals("-1", payResult.resultCode)) {
        this.activity.onFailure(ErrorMessages.getMessage(7004), 7004, "quickpay_alipay", payResult.errorCode, payResult.errorMessage);
      } else {
        this.activity.onFailure("支付宝交易失败", 5701, "quickpay_alipay", "-9999", "unknow_error");
      }
    }
    else if (payResult == null) {
      this.activity.onWeiPayFailure("微信支付失败", 1001, "-9999", "result_is_null");
    } else if (!TextUtils.isEmpty(payResult.resultCode))
    {
      if (TextUtils.equals("0", payResult.resultCode)) {
        this.activity.onWeiPayFailure("微信支付失败", 1001, payResult.errorCode, payResult.errorMessage);
      } else if (TextUtils.equals("1", payResult.resultCode)) {
        this.activity.onWeiPaySuccess();
      } else if (TextUtils.equals("2", payResult.resultCode)) {
        this.activity.onWeiPayFailure("微信支付失败", 1001, payResult.errorCode, payResult.errorMessage);
      } else if (TextUtils.equals("-1", payResult.resultCode)) {
        this.activity.onWeiPayFailure(ErrorMessages.getMessage(7004), 7004, payResult.errorCode, payResult.errorMessage);
      } else {
        this.activity.onWeiPayFailure("微信支付失败", 1001, "-9999", "unknow_error");
      }
    }
    else {
      this.activity.onWeiPayFailure("微信支付失败", 1001, "-9999", "");
    }
  }
}
