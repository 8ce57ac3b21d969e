package com.obratix.android.wxapi;

import com.obratix.android.activity.BaseWXEntryActivity;

// The example host's WeChat pay callback: WeChat opens <package>.wxapi.WXPayEntryActivity.
public class WXPayEntryActivity extends BaseWXEntryActivity {}
