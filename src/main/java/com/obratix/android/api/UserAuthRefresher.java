/*
 * Refreshes a logged-in user's profile in a background loop: every 60 seconds while running is
 * set, it fetches auth data with the user's access token and login type. On success it copies the
 * name, both avatars and numeric id, calls updateUser, stores the user in userCacheStore and only
 * then clears running. A not-logged-in or password error reports the event under the username,
 * removes the cached entry, logs the user out, notifies and stops. Other errors are logged and
 * retried in the next round.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class UserAuthRefresher extends AccountSyncThread {
    public UserAuthRefresher(Context context, UserParcelable user) {
        super(context, user);
    }

    @Override
    public void run() {
        while (this.running) {
            try {
                // An interrupt only ends the sleep early; the running check below still decides
                // whether to fetch.
                Thread.sleep(60000L);
            } catch (InterruptedException e1) {
                LogUtils.printExceptionStackTrace(e1);
            }
            if (this.running) {
                try {
                    ObraTixAuth auth = SdkBootstrap.authApi.fetchAuth(this.context, this.user.access_token, this.loginType);
                    UserParcelable user = this.user;
                    user.nickname = auth.mUName;
                    user.avatar = auth.mAvatar;
                    user.s_avatar=auth.mBig_Avatar;
                    if (!TextUtils.isEmpty(auth.mMid)) {
                        this.user.uid_long = Long.parseLong(auth.mMid);
                    }
                    updateUser(this.user, auth);

                    userCacheStore.putUserFromAuth(this.user, auth);

                    this.running = false;
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    if (e.mCode == ObraTixExceptionCode.E_ACCOUNT_IS_NOT_LOGIN || e.mCode == ObraTixExceptionCode.E_PASSWORD_ERROR) {
                        this.reporter = new GameInfocReporter(this.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
                        this.reporter.reportEvent(1, this.user.username, e.mCode, e.getErrorMessage());
                        // The cache key is the uid as decimal text, the same field the success
                        // path fills from mMid.
                        userCacheStore.removeUser(String.valueOf(this.user.uid_long), this.user);
                        SdkBootstrap.utils.loginoutUser(this.context);
                        notifyAccountInvalid();
                        this.running = false;
                    }
                } catch (HttpException e2) {
                    LogUtils.printExceptionStackTrace(e2);
                } catch (IOException e3) {
                    LogUtils.printExceptionStackTrace(e3);
                }
            } else {
                return;
            }
        }
    }
}
