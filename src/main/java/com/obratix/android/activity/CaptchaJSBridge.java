/*
 * Bridge that page script in a captcha WebView calls to close the host activity with a result.
 * finishWithResult parses the JSON it receives into a CaptchModel. Every result it sends goes
 * through returnResult, which sets result code 3002 with the TYPE_JS, TYPE_JSON and CAPTCH_MODEL
 * extras and then finishes.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obratix.android.model.CaptchModel;

import org.json.JSONObject;

public class CaptchaJSBridge {

  public static final int JSBRIDGE_FINISH = 3002;
  public static final String CAPTCH_MODEL = "capthc_model";
  public static final String TYPE_JS = "type_js";
  public static final String TYPE_JSON = "type_json";
  Activity activity;
  private int mode;
  private final String tag = "CaptchaJSBridge";

  public CaptchaJSBridge(Activity activity, int mode) {
    this.activity = activity;
    this.mode = mode;
  }

  private void returnResult(Activity activity, String mode_js,
                            CaptchModel model, String json_data) {
    Intent data = new Intent();

    data.putExtra(CaptchaJSBridge.TYPE_JS, mode_js);
    data.putExtra(CaptchaJSBridge.TYPE_JSON, json_data);
    data.putExtra(CaptchaJSBridge.CAPTCH_MODEL, model);

    activity.setResult(CaptchaJSBridge.JSBRIDGE_FINISH, data);
    activity.finish();
  }

  // This method be called by Javascript. JS 回调 Android 的方法
  @JavascriptInterface
  public void finishWithResult(String data) {
    // TYPE_JS is "-1" for empty data, {} or going back, and "0" for status 0 or JSON that fails to
    // parse. Status 1 gives "1" with a model; any other status sends nothing and the activity
    // stays open.
    if (!TextUtils.isEmpty(data)) {
      if (!TextUtils.equals(data, "{}")) {
        try {
          JSONObject jobj = new JSONObject(data);
          int status = jobj.getInt("status");
          int type = jobj.getInt("captcha_type");
          String challenge = "", validate = "", seccode = "", userid = "";
          // Type 1 fills the four challenge fields and type 2 fills captcha and token; other types
          // leave all of them empty. A missing key throws and ends in "0", so
          // {"status":1,"captcha_type":2,"token":"t"}, which lacks captcha, yields "0".
          if (1 == type) {
            challenge = jobj.getString("challenge");
            validate = jobj.getString("validate");
            seccode = jobj.getString("seccode");
            userid = jobj.getString("userid");
          }
          String token = "", captcha = "";
          if (2 == type) {
            captcha = jobj.getString("captcha");
            token = jobj.getString("token");
          }
          CaptchModel model = new CaptchModel(type + "", token, captcha,
            challenge, validate, seccode, userid);
          if (status == 0) {
            returnResult(activity, "0", null, data);
          } else if (1 == status) {
            returnResult(activity, "1", model, data);
          }
        } catch (Throwable t) {
          // wrong json
          returnResult(activity, "0", null, data);
        }
      } else {
        returnResult(activity, "-1", null, data);
      }
    } else {
      returnResult(activity, "-1", null, data);
    }
  }

  // JS 调用，返回上一页
  @JavascriptInterface
  public void goBackWithResult(String data) {
    returnResult(activity, "-1", null, "");
  }

  /**
   * Not exposed to script; it can be called from any thread because the toast is posted to the UI
   * thread.
   */
  public void makeToast(final String content) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
      }
    });
  }
}
