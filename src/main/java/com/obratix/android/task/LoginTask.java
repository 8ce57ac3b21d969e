/*
 * Logs in with the username, password, uid, access key and optional captcha model from the shared
 * bundle, and reports through BaseTask's code convention. If the server answers with a rate-limit
 * or fuse code, or the network fails, it falls back to a locally cached account with a matching
 * password. In that case it reports success with an auth built from the cache. In the network case
 * it also replaces the background threads in TaskThreads with a LoginRetryThread, which tries the
 * real login later.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.LoginRetryThread;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.ParcelableModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.model.UserinfoStore;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class LoginTask extends BaseTask {
    /**
     * Defaults written to the bundle when the server's error config does not supply these values.
     */
    String needCaptch = "0";
    String limitAlertMessage = "";

    public LoginTask(Context context, TaskCallBackListener listener, Bundle bundle) {
        super(context, listener, bundle);
    }

    protected Bundle loginWithCaptcha(String... params) {
        String username = bundle.getString("username");
        String password = bundle.getString("password");
        String uid = bundle.getString("uid");
        String accessKey = bundle.getString("access_key");
        CaptchModel captchModel = (CaptchModel) bundle.getSerializable("captchModel");
        try {
            ObraTixAuth auth = SdkBootstrap.authApi.login(context, username, password, uid, accessKey, captchModel);
            bundle.putInt("code", 1);
            bundle.putParcelable("auth", auth);
            // Copied to the bundle so callers can tell whether the next attempt needs a captcha.
            needCaptch = auth.need_captch;
            bundle.putString("need_captch", needCaptch);
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            int eCode = e.mCode;
            // newConfig carries values the caller needs even on failure. Each is read in its own
            // try, so a missing or mistyped entry keeps the default without skipping the others.
            if (e.newConfig != null) {
                try {
                    ParcelableModel rsaAuthMRsa = (ParcelableModel) e.newConfig.get("rsaAuthMRsa");
                    bundle.putParcelable("rsaAuthMRsa", rsaAuthMRsa);
                } catch (Throwable t) {
                }
                try {
                    needCaptch = e.newConfig.getString("need_captch");
                } catch (Throwable t) {
                }
                try {
                    limitAlertMessage = e.newConfig.getString("limit_alert_message");
                } catch (Throwable t) {
                }
            }
            // Written on every server error, so the caller finds both keys even when newConfig was
            // null.
            bundle.putString("need_captch", needCaptch);
            bundle.putString("limit_alert_message", limitAlertMessage);
            // 60005、60006 时尝试用本地缓存的账号登录
            if (eCode == ObraTixExceptionCode.E_CODE_LIMIT_FLOW || eCode == ObraTixExceptionCode.E_CODE_FUSE) {
                UserinfoStore store = new UserinfoStore(context);
                UserinfoCache userInfo = store.getUserinfoCache();
                // The cache is used only when it has an entry for this username with a positive
                // uid and the same password just entered; otherwise the error is recorded below.
                if (userInfo.mUserinfoList.size() > 0) {
                    UserParcelable user = userInfo.mUserinfoList.get(username);
                    if (user != null && user.uid_long > 0 && user.password.equals(password)) {
                        // Success from the cache still carries the need_captch and
                        // limit_alert_message values written above.
                        ObraTixAuth auth = ObraTixAuth.mergeMyUserinfoCacheWithUser(user);
                        bundle.putInt("code", 1);
                        bundle.putParcelable("auth", auth);
                        return bundle;
                    }
                }
            }
            setError(eCode, e.getErrorMessage());
        } catch (HttpException | IOException e) {
            // 网络异常时尝试用本地缓存的账号登录，并在后台重新登录
            UserinfoStore store = new UserinfoStore(context);
            UserinfoCache userInfo = store.getUserinfoCache();
            if (userInfo.mUserinfoList.size() > 0) {
                UserParcelable user = userInfo.mUserinfoList.get(username);
                if (user != null && user.uid_long > 0 && user.password.equals(password)) {
                    // The running account threads are stopped before authThread is replaced and
                    // started, so the previous auth thread is halted first.
                    TaskThreads.stopAll();
                    TaskThreads.authThread = new LoginRetryThread(context, user, uid, accessKey, captchModel);
                    TaskThreads.authThread.start();
                    ObraTixAuth auth = ObraTixAuth.mergeMyUserinfoCacheWithUser(user);
                    bundle.putInt("code", 1);
                    bundle.putParcelable("auth", auth);
                    return bundle;
                }
            }
            LogUtils.printExceptionStackTrace(e);
            // setError stores "code" 0 with "e_code" 1 for network failures, as RsaAuthTask and
            // PaypalOrderTask also do.
            setError(1, "请检查网络");
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loginWithCaptcha((String[]) params);
    }

}
