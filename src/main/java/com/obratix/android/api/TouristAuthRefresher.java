/*
 * Refreshes a tourist account's profile in a background loop: every 60 seconds while running is
 * set, it fetches auth data with the stored access token and login type. The first success copies
 * the nickname, both avatars and, when present, the numeric mid into touristUser, passes both to
 * updateTouristUser and stops the loop. A not-logged-in or password error reports the event, logs
 * the tourist out, calls notifyAccountInvalid and stops. Other codes and network errors are
 * logged, and the next round tries again.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.model.SdkSettings;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class TouristAuthRefresher extends AccountSyncThread {
    public TouristAuthRefresher(Context context, TouristUserParceable touristUser) {
        super(context, touristUser);
    }

    @Override
    public void run() {
        while (this.running) {
            try {
                // An interrupt only cuts the wait short; the running check below still decides
                // whether to fetch.
                Thread.sleep(60000L);
            } catch (InterruptedException e1) {
                LogUtils.printExceptionStackTrace(e1);
            }
            if (this.running) {
                try {
                    ObraTixAuth auth = SdkBootstrap.authApi.fetchAuth(this.context, this.touristUser.access_token, this.loginType);
                    this.running = false;
                    this.touristUser.nickname = auth.mUName;
                    this.touristUser.avatar = auth.mAvatar;
                    this.touristUser.s_avatar=auth.mBig_Avatar;
                    if (!TextUtils.isEmpty(auth.mMid)) {
                        // mMid must be decimal text here: Long.parseLong throws
                        // NumberFormatException otherwise, and none of the catch clauses below
                        // handles that.
                        this.touristUser.uid_long = Long.parseLong(auth.mMid);
                    }
                    updateTouristUser(this.touristUser, auth);

                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    if (e.mCode == ObraTixExceptionCode.E_ACCOUNT_IS_NOT_LOGIN || e.mCode == ObraTixExceptionCode.E_PASSWORD_ERROR) {
                        this.reporter = new GameInfocReporter(this.context, SdkSettings.serverId, SdkSettings.merchantId, SdkSettings.appId, "", "1", SdkSettings.versionName, SdkSettings.distributor, "3");
                        this.reporter.reportEvent(1, this.touristUser.nickname, e.mCode, e.getErrorMessage());
                        SdkBootstrap.utils.loginoutTourist(this.context);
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
