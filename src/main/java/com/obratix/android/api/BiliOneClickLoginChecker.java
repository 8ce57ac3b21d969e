package com.obratix.android.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Decides whether the login screen opens on the one-click panel: only when the external account app's
 * SSO screen, the one Login_RegActivity.startBiliAuthorize starts, is installed.
 */
public class BiliOneClickLoginChecker {

    /**
     * True only if the SSO activity resolves. The reporter is not used.
     */
    public boolean isOneClickLoginAvailable(Activity activity, GameInfocReporter reporter) {
        Intent intent = new Intent("tv.danmaku.bili.action.AUTHORIZE");
        intent.setComponent(new ComponentName("tv.danmaku.bili", "tv.danmaku.bili.activities.login.SSOActivity"));
        return activity.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
