package com.obratix.android.activity;

class WelcomeActivity$2 implements Runnable {
    WelcomeActivity$2(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    final WelcomeActivity welcomeActivity;

    @Override
    public void run() {
        welcomeActivity.onBackPressed();
    }
}
