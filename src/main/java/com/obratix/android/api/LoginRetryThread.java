/*
 * Retries the cached-account login every 60 s until it succeeds or the server rejects the account.
 * On success it copies the returned auth into the user object and the user cache store. The
 * account-not-logged-in or wrong-password codes instead report an event, remove the cached user,
 * log out and notify that the account is invalid. Other failures are logged and retried. context,
 * user, running, loginType, reporter and userCacheStore come from AccountSyncThread.
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class LoginRetryThread extends AccountSyncThread {

    /**
     * uid, accessKey and captchaModel are set once in the constructor and passed unchanged to
     * every loginCached attempt.
     */
    String accessKey = null;
    String uid = null;
    CaptchModel captchaModel = null;

    public LoginRetryThread(Context context, UserParcelable user,String uid,String accessKey,CaptchModel model)
    {
        super(context, user);
        this.uid = uid;
        this.accessKey = accessKey;
        captchaModel = model;
    }

    @Override
    public void run() {
        while (running) {
            try {
                // Even the first attempt waits a full minute; an interruption is only logged.
                Thread.sleep(60 * 1000);
            } catch (InterruptedException e) {
                LogUtils.printExceptionStackTrace(e);
            }

            // Checked after the sleep, so a stop requested during the wait prevents one more login
            // attempt.
            if (!running) {
                break;
            }


            try {
                ObraTixAuth auth = SdkBootstrap.authApi.loginCached(context, this.user.username,
                        this.user.password , uid, accessKey,loginType, captchaModel);

                // The user object is updated from auth before it is stored in the cache.
                updateUserWithAuth(this.user, auth);
                userCacheStore.putUserFromAuth(this.user, auth);
                running = false;
            } catch (ObraTixExceptionCode e) {
                LogUtils.printExceptionStackTrace(e);
                /*退出登录*/
                if ((e.mCode == ObraTixExceptionCode.E_ACCOUNT_IS_NOT_LOGIN || e.mCode == ObraTixExceptionCode.E_PASSWORD_ERROR)) {
                    reporter = new GameInfocReporter(
                            context,
                            SdkSettings.serverId,
                            SdkSettings.merchantId,
                            SdkSettings.appId,
                            "",
                            "1",
                            SdkSettings.versionName,
                            SdkSettings.distributor,
                            "3"
                    );
                    // The event carries the username and the server's error code and message, and
                    // is sent before the cached user is removed and the session logged out.
                    reporter.reportEvent(1, this.user.username, e.mCode, e.getErrorMessage());
                    userCacheStore.removeUser(this.user.username,this.user);
                    SdkBootstrap.utils.loginoutUser(context);
                    notifyAccountInvalid();
                    running = false;
                }
            } catch (HttpException e) {
                LogUtils.printExceptionStackTrace(e);
            } catch (IOException e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }

}
