package com.obratix.android.activity;

import android.content.Intent;
import android.view.View;

import com.obratix.android.SdkBootstrap;

class WelcomeActivity$1 implements View.OnClickListener {
    WelcomeActivity$1(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    final WelcomeActivity welcomeActivity;

    @Override
    public void onClick(View view) {
        SdkBootstrap.utils.loginout(welcomeActivity.context);
        welcomeActivity.loggedOut = true;
        Intent intent = new Intent();
        intent.putExtra("keykey", welcomeActivity.callingPid);
        welcomeActivity.setResult(2003, intent);
        welcomeActivity.finish();
    }
}
