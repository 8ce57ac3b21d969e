package com.obratix.android.activity;

import android.view.View;

class WebActivity$4 implements View.OnClickListener {
    WebActivity$4(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    final WebActivity webActivity;

    @Override
    public void onClick(View view) {
        webActivity.loadingLayout.setVisibility(View.VISIBLE);
        webActivity.errorLayout.setVisibility(View.GONE);
        webActivity.webView.reload();
    }
}
