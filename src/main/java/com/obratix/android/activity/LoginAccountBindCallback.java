/*
 * Task callback for account binding on the login screen. When the task succeeds with an "rsaauth"
 * auth object, it encrypts the typed password with the returned key, saves the result and the
 * typed account on Login_RegActivity, and opens the binding web page. bindMode picks the page: 1
 * opens the untitled type=2 page, 2 opens the titled type=1 page, and any other value only saves
 * the fields.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkApiConfig;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.ParcelableModel;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.RsaUtil;

import java.net.URLEncoder;

class LoginAccountBindCallback
  extends SimpleTaskCallBackListener
{
  final Login_RegActivity outerActivity;
  final int bindMode;
  
  LoginAccountBindCallback(Login_RegActivity paramLogin_RegActivity, Context paramContext, int paramInt)
  {
    super(paramContext);
    outerActivity = paramLogin_RegActivity;
    bindMode = paramInt;
  }
  
  /**
   * Failures are ignored and the screen stays as it is.
   */
  public void onFailed(Bundle paramBundle) {}
  
  public void onSuccess(Bundle paramBundle)
  {
    ObraTixAuth localAuth = (ObraTixAuth)paramBundle.getParcelable("rsaauth");
    // With no auth object, nothing is encrypted, saved or opened.
    if (localAuth == null) {
      return;
    }
    try
    {
      ParcelableModel localRsa = localAuth.mRsa;
      String str1 = localRsa.publicKey;
      String str2 = localRsa.hash;
      // the password is prefixed with the server hash and RSA-encrypted
      outerActivity.encryptedPassword = RsaUtil.rsaEncrypt(str2 + outerActivity.passwordInput.getText().toString(), str1);
      outerActivity.bindUsername = outerActivity.accountInput.getText().toString();
      if (1 == bindMode)
      {
        // 4 is View.INVISIBLE: the panel keeps its space but is hidden while the web page shows.
        outerActivity.contentPanel.setVisibility(4);
        String url = SdkApiConfig.getInstance().getAccountBindUrl() + "?type=2&username=" + URLEncoder.encode(outerActivity.bindUsername) + "&password=" + URLEncoder.encode(outerActivity.encryptedPassword);
        WebActivity.goWebActivity(outerActivity, url, "", 1);
      }
      if (2 == bindMode)
      {
        outerActivity.contentPanel.setVisibility(4);
        String url = SdkApiConfig.getInstance().getAccountBindUrl() + "?type=1&username=" + URLEncoder.encode(outerActivity.bindUsername) + "&password=" + URLEncoder.encode(outerActivity.encryptedPassword);
        WebActivity.goWebActivity(outerActivity, url, "绑定安全手机", 2);
      }
    }
    catch (Throwable localThrowable)
    {
      // Any throwable, such as an encryption failure, is logged and no page opens; fields set
      // before the failure keep their new values.
      LogUtils.printThrowableStackTrace(localThrowable);
    }
  }
}
