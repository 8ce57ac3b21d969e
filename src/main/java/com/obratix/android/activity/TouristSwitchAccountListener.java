/*
 * Click handler that moves from the tourist screen to the full login. It logs the current session
 * out, opens the login screen for the same calling pid, and then finishes the tourist activity.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.view.View;

import com.obratix.android.SdkBootstrap;
import com.obratix.android.helper.SdkActivityHelper;

class TouristSwitchAccountListener implements View.OnClickListener {
    TouristSwitchAccountListener(TouristActivity activity) {
        this.activity = activity;
    }

    final TouristActivity activity;

    @Override
    public void onClick(View view) {
        activity.sendCancelOnDestroy = false;
        SdkBootstrap.utils.loginout(activity.context);
        // The cast assumes the activity's context field holds an Activity; any other Context type
        // throws ClassCastException here.
        new SdkActivityHelper((Activity) activity.context).openLogin(activity.callingPid);
        activity.finish();
    }
}
