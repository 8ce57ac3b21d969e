package com.obratix.android.activity;

import android.content.Intent;
import android.view.View;

class WebActivity$2 implements View.OnClickListener {
    WebActivity$2(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    final WebActivity webActivity;

    @Override
    public void onClick(View view) {
        webActivity.setResult(3002, new Intent());
        webActivity.finish();
    }
}
