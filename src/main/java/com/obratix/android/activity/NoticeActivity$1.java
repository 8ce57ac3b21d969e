package com.obratix.android.activity;

import android.os.Handler;
import android.os.Message;

import com.obratix.android.helper.SdkActivityHelper;

class NoticeActivity$1 extends Handler {
   final NoticeActivity activity;

   NoticeActivity$1(NoticeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message message) {
      (new SdkActivityHelper(this.activity)).openLoginSwitchUser(NoticeActivity.callingPid, false);
      this.activity.finish();
   }
}
